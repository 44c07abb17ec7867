/*
 * Handles an incoming login link. It reads uid, pwd, org, tab, auction id and environment from the
 * intent extras, or from the URI query when the extras give no uid. It then chooses between
 * logging in, switching users and going straight to BaseActivity. Both uid and pwd are required,
 * otherwise a toast is shown and the activity closes. The environment check can repoint
 * ServiceUtil.INIT_GATEWAY and clear the credentials. An existing user is kept only when the name
 * and org match and no environment was given; otherwise the server logout finishes before
 * LoginActivity starts. Every path except a failed logout ends in finish.
 */
package com.quarero.modules.Initial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.R;
import com.quarero.datastructures.userinfo.User;
import com.quarero.modules.core.BaseActivity;
import com.quarero.supports.rest_client.ServiceUtil;
import com.quarero.supports.rest_client.base.RestHandler;
import com.quarero.supports.rest_client.base.RestResult;
import com.quarero.supports.utilities.AesUtil;
import com.quarero.supports.utilities.Log;

public class ProxyActivity extends AppCompatActivity {

    private String src;
    private String uid;
    private String pwd;
    private String org;
    private String tab;
    private String auctionID;
    private String env;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_proxy);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.src = extras.getString("src");
            this.uid = extras.getString("uid");
            this.pwd = extras.getString("pwd");
            this.org = extras.getString("org");
            this.tab = extras.getString("tab");
            this.auctionID = extras.getString("LBAID");
            this.env = extras.getString("environment");
        }
        // The URI is read only when the extras gave no uid. In that case its values replace every
        // field, including any that the extras did set.
        if (this.uid == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                this.src = data.getQueryParameter("src");
                this.uid = data.getQueryParameter("uid");
                this.pwd = data.getQueryParameter("pwd");
                this.org = data.getQueryParameter("org");
                this.tab = data.getQueryParameter("tab");
                this.auctionID = data.getQueryParameter("LBAID");
                this.env = data.getQueryParameter("environment");
            }
        }
        Log.i(getClass().getName(), "src:" + this.src + ",uid:" + this.uid
                + ",org:" + this.org + ",tab:" + this.tab
                + ",auctionID:" + this.auctionID + ",env:" + this.env);
        if (uid != null && pwd != null) {
            // uid is decrypted first because password decryption takes the plain user name;
            // swapping these two lines would pass the encrypted name.
            uid = AesUtil.decryptUserName(uid);
            pwd = AesUtil.decryptPassword(uid, pwd);

            if (tab == null) {
                // A link without a tab falls back to "2", which is passed on as tab_proxy.
                tab = "2";
            }

            //if auctionID only has NULL character " ", it still means that there is no auction id exists.
            if (auctionID != null) {
                // Trimming turns a whitespace-only id into an empty string, which doLogin and
                // doRedirect then leave out of the bundle.
                auctionID = auctionID.trim();
            }
            //Check if there is a user already.
            User user_logged_in = getLoggedInUser();
            // After a gateway switch the credentials are cleared, so LoginActivity receives null
            // uid_proxy and pwd_proxy.
            if (!sameEnvironment()) {
                uid = null;
                pwd = null;
            }

            // An env that survives sameEnvironment names the app's own gateway. Any existing
            // session is then ended before logging in, even when the user is the same.
            if (env != null && env.length() > 0) {
                if (user_logged_in == null) {
                    doLogin();
                } else {
                    serverLogoutAndLogin();
                }
            } else if (user_logged_in == null) {
                Log.i(getClass().getName(),"No user logged in,do login now.");
                doLogin();
            } else {
                Log.i(getClass().getName(), "The user name who logged in is:" + user_logged_in.getUserName() + ",the new user name is:" + uid);
                // Example: the logged-in user is u with org 7. A link for u and org 7 redirects
                // without a new login. A link for u with org 8, or for any other user, logs out
                // first.
                if (user_logged_in.getUserName().equals(uid)) {
                    if (user_logged_in.getOrgId().equals(org)) {
                        Log.i(getClass().getName(),"The org is same as the user has logged in, just redirect it to BaseActivity.");
                        doRedirect();
                    } else {
                        Log.i(getClass().getName(),"The org is different from which user has logged in, logout then login again.");
                        serverLogoutAndLogin();
                    }
                } else {
                    Log.i(getClass().getName(),"There is an user logged in. Try to logout and login using the new uid.");
                    serverLogoutAndLogin();
                }
            }

        } else {
            Toast.makeText(this, getString(R.string.error_login_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private User getLoggedInUser() {
        User user_logged_in = User.getUser();
        // A user object that lacks a name or a session id counts as not logged in.
        if (user_logged_in == null || user_logged_in.getUserName() == null || user_logged_in.getSessionId() == null) {
            user_logged_in = null;
        }
        return user_logged_in;
    }

    private boolean sameEnvironment() {
        boolean same_gateway = true;

        // A link may name only the app's own gateway; any other server would receive the login.
        if (env != null && !env.equals(getString(R.string.init_gateway))) {
            env = null;
        }
        // Here env is either the configured gateway or null. If INIT_GATEWAY is unset or
        // different, it is switched to env as a side effect and false is returned. When env is
        // null, the result stays true.
        if (env != null) {
            if (ServiceUtil.INIT_GATEWAY == null || !ServiceUtil.INIT_GATEWAY.equals(env)) {
                same_gateway = false;
                ServiceUtil.INIT_GATEWAY = env;
            }
        }

        return same_gateway;
    }

    private void doLogin() {
        Intent it = new Intent();
        it.setClass(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("src_proxy", this.src);
        bundle.putString("uid_proxy", this.uid);
        bundle.putString("pwd_proxy", this.pwd);
        bundle.putString("org_proxy", this.org);
        bundle.putString("tab_proxy", this.tab);
        // An empty auction id is left out, so the receiver sees no auctionID_proxy key rather than
        // an empty string.
        if (auctionID != null && auctionID.length() > 0) {
            bundle.putString("auctionID_proxy", auctionID);
        }
        it.putExtras(bundle);
        User.removeCachedUserInfo();
        startActivity(it);
        finish();
    }

    private void doRedirect() {
        Intent it = new Intent();
        it.setClass(this, BaseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tab_proxy", this.tab);
        if (auctionID != null && auctionID.length() > 0) {
            bundle.putString("auctionID_proxy", auctionID);
        }
        it.putExtras(bundle);
        startActivity(it);
        finish();
    }

    private void serverLogoutAndLogin() {
        // The logout is asynchronous, and the activity stays open until the callback runs. On
        // failure it stays open behind the alert instead of finishing.
        showProgressDialog("Logout...");
        ServiceUtil.userLogout(new RestHandler() {
            @Override
            public void onReturn(RestResult result) {
                if (result.isSuccess()) {
                    dismissProgressDialog();
                    doLogin();
                } else {
                    dismissProgressDialog();
                    showAlertBox(result.getErrorDesc());
                }
            }
        });
    }

    private void showProgressDialog(String message) {
        // Reuses a dialog that is already showing instead of stacking a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", message, false);
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null || progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /*****************
     * method to show alert message box with default title
     *
     * @param errorMessage
     */
    private void showAlertBox(String errorMessage) {
        // A non-null title is passed, so the resource error title is shown, and 0 left-aligns the
        // message.
        showAlertBox(errorMessage, getString(R.string.error_message_title), 0);
    }

    /**
     * method to show alert message box
     *
     * @param alertMessage  content of the message
     * @param title         when not null, the default error title is shown
     * @param gravityFormat Gravity format {0: left aligned 1: Center, other: Right aligned}
     */
    public void showAlertBox(String alertMessage, String title, int gravityFormat) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (title != null) {
            alert.setTitle(getString(R.string.error_message_title));
        }
        alert.setMessage(alertMessage);
        alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.show();
        // The message TextView can only be found after show, so the gravity is applied once the
        // dialog is already up.
        TextView alertMsg = (TextView) alertDialog
                .findViewById(android.R.id.message);
        if (gravityFormat == 0) {
            alertMsg.setGravity(Gravity.LEFT);
        } else if (gravityFormat == 1) {
            alertMsg.setGravity(Gravity.CENTER);
        } else {
            alertMsg.setGravity(Gravity.RIGHT);
        }
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_proxy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
