/*
 * Gives dialog fragments helpers that show progress dialogs, alert boxes and toasts through the
 * hosting activity when it is a MainActivity. Each helper gets the host from getMainActivity and
 * does nothing when there is none. The resource-id versions look up the string first and fall back
 * to an empty message if the lookup throws. Most alert versions close any open progress dialog
 * before showing the alert.
 */
package com.quarero.modules.common;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base class for dialog fragments
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Show progress dialog
     * @param message
     */
    public void showProgressDialog(String message){
        // A null message is passed on as an empty string.
        if (message == null){
            message = "";
        }

        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            rootActivity.showProgressDialog(message);
        }
    }


    /**
     * Show progress dialog
     * @param id
     */
    protected void showProgressDialog(int id){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            String message = "";
            // getString throws when the id cannot be resolved, and the empty default is shown
            // instead.
            try {
                message = getString(id);
            }
            catch (Exception ex){

            }
            rootActivity.showProgressDialog(message);
        }
    }

    /**
     * Dismiss progress dialog
     */
    protected void dismissProgressDialog(){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            rootActivity.dismissProgressDialog();
        }
    }

    /**
     * Show alert box
     */
    protected void showAlertBox(int resource_id){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            String message = "";
            try {
                message = getString(resource_id);
            }
            catch (Exception ex){

            }
            // Passes to the String version, which also closes the progress dialog.
            showAlertBox(message);
        }
    }

    /**
     * Show alert box
     */
    protected void showAlertBox(String message){
        MainActivity rootActivity = getMainActivity();
        // Here a null message skips the alert entirely, while the three-argument version shows an
        // empty one.
        if (rootActivity != null && message != null){
            if (message == null){
                message = "";
            }

            // The progress dialog is closed first so it does not stay open behind the alert.
            dismissProgressDialog();
            rootActivity.showAlertBox(message);
        }
    }

    /**
     * Show alert box
     * @param message
     */
    protected void showAlertBox(String message, String title, int buttonRes){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            if (message == null){
                message = "";
            }
            dismissProgressDialog();
            rootActivity.showAlertBox(message, title, buttonRes);
        }
    }

    /**
     * Show alert box
     * @param message
     */
    protected void showAlertBox(String message, String title, int buttonRes,
                                DialogInterface.OnDismissListener onDismissListener){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null){
            // Unlike the other alert versions, this one passes the message unchanged and leaves
            // the progress dialog open.
            rootActivity.showAlertBox(message, title, buttonRes, onDismissListener);
        }
    }

    /**
     * Show toast text
     */
    protected void showToastText(String message){
        showToastText(message, Toast.LENGTH_SHORT);
    }

    /**
     * Show toast text
     */
    protected void showToastText(String message, int length){
        MainActivity rootActivity = getMainActivity();
        if (rootActivity != null && message != null){
            // Exceptions from building or showing the toast are caught here, so they never reach
            // the caller.
            try {
                Toast.makeText(rootActivity, message, length).show();
            }
            catch (Exception ex){

            }
        }
    }


    /**
     * Get main activity
     * @return
     */
    public MainActivity getMainActivity(){
        MainActivity mainActivity = null;
        FragmentActivity activity = getActivity();
        // getActivity returns null when the fragment is not attached, and a host that is not a
        // MainActivity also gives null. Every helper above treats null as a no-op.
        if (activity == null){
            mainActivity = null;
        }
        else if (!(activity instanceof MainActivity)){
            mainActivity = null;
        }
        else {
            mainActivity = (MainActivity) activity;
        }
        return mainActivity;
    }
}
