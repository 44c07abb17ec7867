/*
 * Pairs a device model number with a render number and offers static lookups for the running
 * Android device. getRenderType reads Build.MODEL through getModelNumber and searches the list
 * from DataManager for an exact model match. It falls back to a default when none matches.
 * getRenderTypeInt turns that result into an int, using 0 as its fallback.
 */
package com.quarero.supports.rest_client.json_obj;

import android.os.Build;

import com.quarero.supports.rest_client.DataManager;

import java.util.ArrayList;

public class ModelRender {
    private String render_number;
    private String model_number;

    /**
     * Arguments come model first and render second, the reverse of the field order.
     */
    public ModelRender(String model_number, String render_number) {
        this.model_number = model_number;
        this.render_number = render_number;
    }

    public String getRender_number() {
        return render_number;
    }

    public void setRender_number(String render_number) {
        this.render_number = render_number;
    }

    public String getModel_number() {
        return model_number;
    }

    public void setModel_number(String model_number) {
        this.model_number = model_number;
    }

    public static int getRenderTypeInt() {
        String result = getRenderType();
        int renderType = 0;
        // A null result makes parseInt throw, as does non-numeric text, and the catch then leaves
        // 0. For example, "2" gives 2, while "abc" or no match gives 0.
        try {
            renderType = Integer.parseInt(result);
        } catch(Exception e) {
            // no or non-numeric render type: keep 0
        }
        return renderType;
    }

    /**
     * get render type for this device's model
     * @return render number, or null if none is configured
     */
    public static String getRenderType() {
        return getRenderType(getModelNumber(), null);
    }


    /**
     * get render type for a model
     * @param model_number      model number to be checked
     * @param default_render    returned when no render type matches
     * @return
     */
    public static String getRenderType(String model_number, String default_render) {
        // A null or empty model returns the default before the list is read.
        if(model_number == null || model_number.length() == 0) {
            return default_render;
        }
        ArrayList<ModelRender> arrayModelRender = DataManager.getArrayModelRender();
        if(arrayModelRender.size() > 0) {
            for(int i = 0; i < arrayModelRender.size(); i++) {
                ModelRender modelRender = arrayModelRender.get(i);
                // Entries with any null part are skipped rather than matched.
                if(modelRender == null || modelRender.getModel_number() == null || modelRender.getRender_number() == null) {
                    continue;
                }
                // The match is case-sensitive and exact, and the first matching entry wins: with
                // entries (X, 1) and (X, 2) the result is "1".
                if(modelRender.getModel_number().equals(model_number)) {
                    default_render = modelRender.getRender_number();
                    break;
                }
            }
        }
        return default_render;
    }

    public static String getModelNumber() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Both branches return the capitalized model, so the manufacturer plays no part in the
        // result.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(model);
        }
    }

    public static String getManufacturerAndModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "abc" with model "abc X1" gives "Abc X1",
        // while model "X1" gives "Abc-X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + "-" + model;
        }
    }


    /**
     * Upper-cases only the first character, so "phone" becomes "Phone". Null or empty input gives
     * "", never null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
