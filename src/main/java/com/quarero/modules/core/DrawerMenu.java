/*
 * Builds the navigation drawer's item list from the navigation_drawer XML resource and adjusts it
 * for the current user and build. getNavigationDrawerMenu calls parseDrawerMenu, which walks the
 * XML and passes each item start tag to newItem. newItem checks the attributes and appends a
 * DrawerItem to itemList. getNavigationDrawerMenu then removes the saved-search entry for some
 * users, turns icon names into drawables, and rewrites the titles of the version, logout, country
 * and location entries.
 */
package com.quarero.modules.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.quarero.Liveblock;
import com.quarero.R;
import com.quarero.datastructures.userinfo.User;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenu {
    public static final String LAST_POSITION="LAST_POSITION";


    public static final String MENU_SEARCH="menu_search";
    public static final String MENU_SAVED_SEARCH="menu_saved_search";
    public static final String MENU_NEWSEARCH="menu_newsearch";
    public static final String HEADER_SEARCH="header_search";
    public static final String MENU_LIVESALE="menu_livesale";
    public static final String MENU_RUNLIST="menu_runlist";
    public static final String MENU_MYPURCHASE="menu_mypurchase";
    public static final String MENU_WATCHLIST="menu_watchlist";
    public static final String MENU_ADESA_PROMOTIONS="menu_adesa_promotions";
    public static final String MENU_ADESA="menu_adesa";
    public static final String MENU_AUTONIQ="menu_autoniq";
    public static final String MENU_RESET_TUTORIALS="menu_reset_tutorials";
    public static final String HEADER_SETTINGS="header_settings";
    public static final String MENU_GENERAL="menu_general";
    public static final String MENU_NOTIFICATIONS="menu_notifications";
    public static final String MENU_FEEDBACK="menu_feedback";
    public static final String MENU_LEGAL="menu_legal";
    public static final String MENU_TERMS="menu_terms";
    public static final String MENU_PRIVACY="menu_privacy";
    public static final String MENU_PRIVACY_ENGLISH="menu_privacy_english";
    public static final String MENU_PRIVACY_FRENCH="menu_privacy_french";

    public static final String MENU_VERSION="menu_version";
    public static final String MENU_LOGOUT="menu_logout";
    public static final String MENU_CHANGECOUNTRY="menu_changecountry";
    public static final String MENU_CHANGEINDYLOCATION="menu_changeindylocation";
    public static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";


    /**
     * Holds visible items in resource order, with each id at most once.
     */
    private ArrayList<DrawerItem> itemList = new ArrayList<DrawerItem>();


    public ArrayList<DrawerItem> getItemList() {
        return itemList;
    }

    /**
     * A missing actionbar_title falls back to title. Any type other than "header", including none,
     * becomes "menu". icon and flag_icon are trimmed, and a blank value such as " " becomes null.
     * Items whose id or title is missing or empty, or whose id is already listed, are skipped.
     * Exceptions are printed and the item is dropped.
     */
    public void newItem(XmlResourceParser xItem) {
        if (xItem != null) {
            try {
                String id = xItem.getAttributeValue(null, "id");
                String title = xItem.getAttributeValue(null, "title");
                String actionbar_title = xItem.getAttributeValue(null, "actionbar_title");
                if (actionbar_title==null) {
                    actionbar_title=title;

                }
                String type = xItem.getAttributeValue(null, "type");
                if (type==null) {
                    type="menu";
                }
                if (type.equals("header")) {
                    type="header";
                } else {
                    type="menu";
                }

                String icon = xItem.getAttributeValue(null, "icon");

                if (icon!=null) {
                    icon = icon.trim();
                }

                if (icon!=null && icon.length()==0) {
                    icon =null;

                }
                String flag_icon = xItem.getAttributeValue(null, "flag_icon");

                if (flag_icon!=null) {
                    flag_icon = flag_icon.trim();
                }

                if (flag_icon!=null && flag_icon.length()==0) {
                    flag_icon =null;

                }

                String visible_str= xItem.getAttributeValue(null, "visible");


                if (id==null ||
                    title==null ||
                    id.length()==0 ||
                    title.length()==0 ||
                        idExist(id)) {
                return;
                }




                DrawerItem drawerItem= new DrawerItem();
                drawerItem.setId(id);
                drawerItem.setTitle(title);
                drawerItem.setActionbarTitle(actionbar_title);
                drawerItem.setType(type);
                drawerItem.setIcon(icon);
                drawerItem.setFlag_icon(flag_icon);

                // Only the exact string "false" hides an item, so "False" stays visible. A hidden
                // item is built but never stored.
                if (visible_str!=null && visible_str.equals("false")) {
                    drawerItem.setVisible(false);
                } else {
                    drawerItem.setVisible(true);
                    itemList.add(drawerItem);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Linear scan of items already added. Hidden items were never stored, so their ids do not
     * count as taken.
     */
    private boolean idExist(String id) {
        if (id!=null && itemList!=null) {
            for (int i=0;i<itemList.size();i++) {
                DrawerItem drawerItem= itemList.get(i);
                if (drawerItem!=null && drawerItem.getId()!=null && drawerItem.getId().equals(id)) {
                    return true;
                }
            }

        }
        return false;
    }








    /**
     * <p>Helper function to parse the drawer menu resource file.</p>
     * @param context - context used to read resources and preferences.
     * @return - a list of drawer item objects
     */
    public static List<DrawerItem> getNavigationDrawerMenu(Context context) {
        final DrawerMenu drawerMenu = parseDrawerMenu(context);
        final ArrayList<DrawerItem> list = drawerMenu.getItemList();
        // Example: version name "2.1" with version code 15 gives "2.1(15)".
        String sApp_version =Liveblock.getLiveblock().getAppVersionName();
        sApp_version+="("+Liveblock.getLiveblock().getAppVersionCode()+")";
        String appPackage=Liveblock.getLiveblock().getAppPackageName();

        //Get QA, APL, DEV packages.
        //Default it is production.
        String flavor="Production";
        // The suffixes are checked in turn, and a package matching none keeps "Production".
        if (appPackage.endsWith("_qa")) flavor="QA";
        if (appPackage.endsWith("_apl")) flavor="APL";
        if (appPackage.endsWith("_dev")) flavor="DEV";

        if (list != null){
            // After a removal, i is stepped back so the item that shifted into slot i is not
            // skipped.
            for(int i = 0; i < list.size(); i++) {
                //remove menu_saved_search item for Indy
                DrawerItem drawerItem = list.get(i);
                // Only users for whom isIndy() holds and who lack the save-search role lose
                // menu_saved_search.
                if(User.getUser().isIndy() && !User.getUser().userRole.isCanSaveSearch()) {
                    if (list.get(i).getId().equals("menu_saved_search")) {
                        list.remove(i);
                        i--;
                        continue;
                    }
                }

                // A null icon name gives a null drawable, so items without icons are still listed.
                drawerItem.setIconDrawer(getDrawable(context, drawerItem.getIcon()));
                drawerItem.setFlag_iconDrawer(getDrawable(context, drawerItem.getFlag_icon()));

                //update version menu
                if (drawerItem.getId().equals("menu_version")) {
                    // Example: "Version: 2.1(15) for QA".
                    String title="Version: "+sApp_version+" for "+flavor;
                    drawerItem.setTitle(title);
                }

                if (drawerItem.getId().equals("menu_logout")) {
                    // Appends the user name, as in "Logout (user)". For public users a non-empty
                    // stored dealer name is appended after it, as in "Logout (user)(dealer)".
                    String title=drawerItem.getTitle()+" ("+ User.getUser().getUserName()+")";
                    if (User.getUser().isAdesaPublic()) {
                        title=drawerItem.getTitle()+" ("+User.getUser().getUserName()+")";
                        if (Liveblock.getLiveblock().getKeyValue("appKey_public_dealername")!=null &&
                                !Liveblock.getLiveblock().getKeyValue("appKey_public_dealername").equals("")) {
                            title=title+"("+Liveblock.getLiveblock().getKeyValue("appKey_public_dealername")+")";
                        }
                    }
                    drawerItem.setTitle(title);
                }

                //users without cross border access get the plain "Country" title
                if (drawerItem.getId().equals("menu_changecountry") && !User.getUser().crossBorderUser) {
                    String title="Country";
                    drawerItem.setTitle(title);
                }

                //public users see the last chosen location in the menu title
                if (drawerItem.getId().equals("menu_changeindylocation") && User.getUser().isAdesaPublic()) {
                    //set the menu to Change Location (location name)
                    SharedPreferences mSharedPreferences = context.getApplicationContext().getSharedPreferences("LoginToken", context.getApplicationContext().MODE_PRIVATE);
                    String locationName =mSharedPreferences.getString("LastLocationName", "");
                    String title="Change Location (" + locationName +")";
                    drawerItem.setTitle(title);
                }
            }
        }
        return list;
    }

    /**
     * <p>Helper function to generate navigation drawer items from drawer menu resource file</p>
     * @param context - context used to read resources.
     * @return - a DrawerMenu object
     */
    private static DrawerMenu parseDrawerMenu(Context context) {
        // Only start tags named item become entries; all other events are passed over. An
        // exception stops the walk and returns the items gathered so far, and the finally block
        // closes the parser in every case.
        DrawerMenu drawerMenu=new DrawerMenu();
        XmlResourceParser xpp = null;
        try {
            xpp = context.getResources().getXml(R.xml.navigation_drawer);
            // Moves off the initial START_DOCUMENT event so the loop begins at the first real
            // event.
            xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String sTagName = xpp.getName();
                        if (sTagName!=null && sTagName.equals("item")) {
                            drawerMenu.newItem(xpp);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (xpp != null) {
                xpp.close();
            }
        }
        return drawerMenu;
    }

    /**
     * <p>Helper function to generate a drawable item <br>
     * by the name of the resource file.</p>
     * @param context - context used to look up the resource.
     * @param name - A drawer icon resource item.
     */
    private static Drawable getDrawable(Context context, String name) {
        Drawable drawable=null;
        try {
            if (context!=null && name!=null) {

                // getIdentifier returns 0 for an unknown name, and getDrawable(0) throws, so the
                // catch leaves the result null.
                int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                drawable = context.getResources().getDrawable(id);
            }
        } catch (Exception ex) {
            //a missing resource leaves the drawable null
        }
        return drawable;
    }





    /**
     * Inner class, so each instance is tied to a DrawerMenu. It carries the parsed attributes, the
     * resolved drawables and a checked flag for the selected entry.
     */
    public class DrawerItem {

        private String icon;
        private String type;
        private String title;
        private String actionbar_title;
        private String id;
        private String flag_icon;
        private boolean visible=true;
        private Drawable iconDrawer;
        private Drawable flag_iconDrawer;

        private boolean checked=false;




        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getActionbarTitle() {
            return actionbar_title;
        }

        public void setActionbarTitle(String actionbar_title) {
            this.actionbar_title = actionbar_title;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getFlag_icon() {
            return flag_icon;
        }

        public void setFlag_icon(String flag_icon) {
            this.flag_icon = flag_icon;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }


        public Drawable getFlag_iconDrawer() {
            return flag_iconDrawer;
        }

        public void setFlag_iconDrawer(Drawable flag_iconDrawer) {
            this.flag_iconDrawer = flag_iconDrawer;
        }

        public Drawable getIconDrawer() {
            return iconDrawer;
        }

        public void setIconDrawer(Drawable iconDrawer) {
            this.iconDrawer = iconDrawer;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * newItem stores the type as either "header" or "menu", so this is false for every other
         * item.
         */
        public boolean isHeader() {
            if (type!=null && type.equals("header")) {
                return true;
            }
            return false;
        }

    }



}
