/*
 * Holds a configuration's set of macro regions along with its status and action strings, and looks
 * up a micro region by uuid, major and minor number. parseMacroRegion builds the set from a JSON
 * array, keeping only valid regions. mergeMicroRegion folds in another config's regions, replacing
 * those that share a region_id. getMicroRegion scans the set and caches each hit in
 * hashBeaconRegion, and that cache is cleared when a merge rebuilds the array, so later lookups
 * rescan the new set.
 */
package com.quarero.regionservices.json_object;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionConfig {
    private String status;
    private String action;
    private MacroRegion[] macro_regions;
    /**
     * Lookup results from getMicroRegion, keyed "major_minor". Hashtable methods are synchronized.
     */
    private Hashtable<String,MicroRegion> hashBeaconRegion = new Hashtable<String,MicroRegion>();

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public MacroRegion[] getMacro_regions() {
        return macro_regions;
    }

    public void setMacro_regions(MacroRegion[] macro_regions) {
        this.macro_regions = macro_regions;
    }

    /**
     * Any exception, such as a non-object element failing the cast, is caught before macro_regions
     * is assigned, so the earlier value is kept. The same happens when no element is valid:
     * macro_regions is left unchanged rather than cleared. The lookup cache is not touched here.
     */
    public void parseMacroRegion(JSONArray macro_regionsArray) {
        try{
            ArrayList<MacroRegion> macroRegionList = new ArrayList<>();
            if(macro_regionsArray != null && macro_regionsArray.length() > 0) {

                for(int i=0;i<macro_regionsArray.length();i++) {
                    JSONObject macroRegionObject = (JSONObject)macro_regionsArray.get(i);
                    MacroRegion macroRegion = new MacroRegion(macroRegionObject);
                    if(macroRegion.isValidRegion())
                        macroRegionList.add(macroRegion);
                }
            }

            if(macroRegionList.size() > 0) {
                this.macro_regions = new MacroRegion[macroRegionList.size()];
                for(int i=0;i<this.macro_regions.length;i++) {
                    this.macro_regions[i] = macroRegionList.get(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * With no current regions, the incoming array object itself is adopted, not copied, and the
     * cache is not cleared. Otherwise current regions keep their order, and a region whose
     * region_id is already present is removed and the incoming one appended. New ids are appended
     * too, so current [A,B,C] merged with [A',D] gives [B,C,A',D].
     */
    public void mergeMicroRegion(RegionConfig regionConfig) {

        if(regionConfig != null && regionConfig.getMacro_regions() != null) {
            if(this.macro_regions == null) {
                this.macro_regions = regionConfig.getMacro_regions();
            }
            else {
                ArrayList<MacroRegion> arrayMacroRegion = new ArrayList<>();
                for(MacroRegion macroRegion : this.macro_regions) {
                    arrayMacroRegion.add(macroRegion);
                }
                // Each lookup runs against the growing list, so if the incoming set repeats a
                // region_id, the later region replaces the earlier one.
                for(MacroRegion macroRegion : regionConfig.getMacro_regions()) {
                    MacroRegion macroRegionExist = getExistMacroRegion(macroRegion.getRegion_id(),arrayMacroRegion);
                    if(macroRegionExist == null) {
                        arrayMacroRegion.add(macroRegion);
                    } else {
                        // Replace the macro region with the exist one, by removing the current one and add the new one in
                        updateExistMacroRegion(macroRegion,arrayMacroRegion);
                    }


                }
                this.macro_regions = new MacroRegion[arrayMacroRegion.size()];

                for(int i=0;i<this.macro_regions.length;i++) {
                    this.macro_regions[i] = arrayMacroRegion.get(i);
                }
                // Cleared because cached micro regions may belong to macro regions that were just
                // replaced.
                hashBeaconRegion.clear();
            }
        }
    }

    /**
     * A null region_id never matches, so mergeMicroRegion always appends an incoming region that
     * has no id.
     */
    private MacroRegion getExistMacroRegion(String region_id,ArrayList<MacroRegion> arrayMacroRegion) {
        if(region_id != null && arrayMacroRegion != null) {
            for(MacroRegion macroRegion: arrayMacroRegion) {
                if(macroRegion.getRegion_id() != null && macroRegion.getRegion_id().equals(region_id)) {
                    return macroRegion;
                }
            }
        }
        return null;
    }

    private void updateExistMacroRegion(MacroRegion macroRegion, ArrayList<MacroRegion> arrayMacroRegion) {
        if(macroRegion != null && arrayMacroRegion != null) {
            for(MacroRegion macroRegionExist: arrayMacroRegion) {
                if(macroRegionExist.getRegion_id() != null &&
                        macroRegionExist.getRegion_id().equals(macroRegion.getRegion_id())) {
                    // The return right after the change means the for-each never advances its
                    // iterator over the modified list, which would throw
                    // ConcurrentModificationException.
                    arrayMacroRegion.remove(macroRegionExist);
                    arrayMacroRegion.add(macroRegion);
                    return;
                }
            }
        }
    }

    /**
     * Returns null when any argument is null, when macro_regions is null, or when no entry
     * matches.
     */
    public  MicroRegion getMicroRegion(String uuid, String major_number, String minor_number) {
        MicroRegion microRegionExist = null;
        if(uuid == null || major_number == null || minor_number == null)
            return microRegionExist;
        if(this.macro_regions == null)
            return microRegionExist;
        // Major "100" and minor "7" give the key "100_7". The uuid is not part of the key, so a
        // cached entry with a different uuid is dropped and the regions rescanned, and a match
        // then overwrites that cache slot.
        String key = major_number+"_"+minor_number;
        microRegionExist = hashBeaconRegion.get(key);
        if(microRegionExist != null && !uuid.equalsIgnoreCase(microRegionExist.getUuid()))
            microRegionExist = null;
        if(microRegionExist == null){
            // The first match in macro region order, then micro region order, wins. The uuid
            // matches ignoring case, while major and minor must be equal strings.
            for (MacroRegion macroRegion : this.macro_regions) {
                if (macroRegion.getMicro_regions() != null) {
                    for (MicroRegion microRegion : macroRegion.getMicro_regions()) {
                        if (microRegion.getUuid() != null && microRegion.getMajor_number() != null && microRegion.getMinor_number() != null) {
                            if (microRegion.getUuid().equalsIgnoreCase(uuid) &&
                                    microRegion.getMajor_number().equals(major_number) &&
                                    microRegion.getMinor_number().equals(minor_number)) {
                                microRegionExist = microRegion;
                                hashBeaconRegion.put(key,microRegion);
                                return microRegionExist;
                            }
                        }


                    }
                }
            }
        }


        return microRegionExist;
    }


}
