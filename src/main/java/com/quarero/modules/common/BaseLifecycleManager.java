/*
 * Keeps a list of fragment tags that mirrors the fragment back stack of one container, so the
 * current, previous or a named page can be found with findFragmentByTag. Pushes go through
 * updateFragment (replace) or addFragment (add), and each one commits one transaction and appends
 * one tag. Back navigation pops the FragmentManager and drops the last tag, then hands data from
 * the page that left to the new top page through BaseFragment. The tag list is saved to and
 * restored from a Bundle, so onSaveInstanceState must be called for the history to survive
 * recreation.
 */
package com.quarero.modules.common;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseLifecycleManager {
    protected static final String FRAGMENT_TAGS_KEY = "FRAGMENT_TAGS_KEY";
    /**
     * History of tags in push order, with the last element as the top page; every push appends one
     * tag and every pop removes one, so its length tracks the back stack entry count.
     */
    protected ArrayList<String> fragmentTags = new ArrayList<>();
    protected LifecycleListener mLifecycleListener;
    /**
     * Taken from the listener in the constructor and cleared by release; while it is null, the
     * navigation and lookup methods return early or return null.
     */
    protected FragmentManager fragmentManager;
    @IdRes
    protected int containerViewId;

    public BaseLifecycleManager(LifecycleListener lifecycleListener, Bundle savedInstanceState) {
        this.mLifecycleListener = lifecycleListener;
        if(lifecycleListener != null) {
            fragmentManager = lifecycleListener.getMyFragmentManager();
            containerViewId = lifecycleListener.getContainerViewId();
        }

        //restore the fragment tag history
        if (savedInstanceState != null){
            // A Bundle without the key yields null, so the history falls back to an empty list
            // instead of staying null.
            this.fragmentTags = savedInstanceState.getStringArrayList(FRAGMENT_TAGS_KEY);
            if(this.fragmentTags == null){
                this.fragmentTags = new ArrayList<>();
            }
        }
    }
    public void onSaveInstanceState(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            // Stored under the same key the constructor reads back.
            savedInstanceState.putStringArrayList(FRAGMENT_TAGS_KEY, fragmentTags);
        }
    }

    /**
     * After this, onBackPressed returns true and the fragment-manager guarded methods do nothing.
     */
    public void release(){
        this.mLifecycleListener = null;
        this.fragmentManager = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void updateFragment(Fragment fragment, String fragmentTag, boolean addToStack){
        //fragmentTag should be unique in app, otherwise fragment may be remove from the FragmentManager
        if(fragmentManager != null && fragment != null && fragmentTag != null) {
            // A tag that is blank after trimming makes the call do nothing, so no transaction is
            // started.
            String tag = fragmentTag.trim();
            if(tag.length() != 0) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Snapshot of the history, so a failed commit can undo both the push and the
                // replace branches below.
                ArrayList<String> previousTags = new ArrayList<>(fragmentTags);
                transaction.replace(containerViewId, fragment, tag);
                if(addToStack) {
                    transaction.addToBackStack(null);
                    fragmentTags.add(fragment.getTag());
                }
                else{//replace current fragment to fragment
                    //history just replace current history with new one
                    if(fragmentTags.size() > 0){
                        fragmentTags.remove(fragmentTags.size() - 1);
                        fragmentTags.add(fragment.getTag());
                    }
                }

                //hide previous pages
                hidePreviousAll(transaction);

                try {
                    transaction.commit();
                }catch (Exception e){
                    // On a commit failure the history is restored to match the unchanged fragment
                    // state.
                    fragmentTags.clear();
                    fragmentTags.addAll(previousTags);
                    e.printStackTrace();
                }
            }
        }
    }
    private void updateFragment(Fragment fragment, String fragmentTag){
        updateFragment(fragment, fragmentTag, true);
    }
    public void updateFragment(Fragment fragment){
        updateFragment(fragment, true);
    }
    public void updateFragment(Fragment fragment, boolean addToStack){
        if(fragment != null) {
            // Builds the tag from the class name and the instance hash, e.g. "SomeFragment_1234",
            // so two instances of the same class get different tags.
            String fragmentTag = fragment.getClass().getName() + "_" + fragment.hashCode();
            updateFragment(fragment, fragmentTag, addToStack);
        }
    }
    /**
     * Unlike updateFragment, the new fragment is added on top and the old one stays in the
     * container, hidden, instead of being replaced.
     */
    private void addFragment(Fragment fragment, String fragmentTag){
        //fragmentTag should be unique in app, otherwise fragment may be remove from the FragmentManager
        if(fragmentManager != null && fragment != null && fragmentTag != null) {
            String tag = fragmentTag.trim();
            if(tag.length() != 0) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                //before add to stack, hide current fragment
                Fragment currentFragment = getCurrentFragment();
                // Read before the new tag is pushed, so this is the page that was on top until
                // now.
                if(currentFragment != null)
                    transaction.hide(currentFragment);

                transaction.add(containerViewId, fragment, tag);
                transaction.addToBackStack(null);
                fragmentTags.add(fragment.getTag());

                //hide previous pages
                hidePreviousAll(transaction);

                try {
                    transaction.commit();
                }catch (Exception e){
                    // Undoes only the single tag pushed above, because add never changes earlier
                    // history.
                    fragmentTags.remove(fragmentTags.size() - 1);
                    e.printStackTrace();
                }
            }
        }
    }
    public void addFragment(Fragment fragment){
        if(fragment != null) {
            String fragmentTag = fragment.getClass().getName() + "_" + fragment.hashCode();
            addFragment(fragment, fragmentTag);
        }
    }

    /**
     * Empties the back stack and history first, so the new fragment becomes the first page of a
     * fresh history.
     */
    public void replaceModule(Fragment fragment){
        clearBackStack();
        updateFragment(fragment);
    }

    public void clearBackStack(){
        if(fragmentManager != null) {//pop stack all
            // The count is read once; each loop pass pops and drops one tag, so the history
            // shrinks by at most count entries.
            int count = fragmentManager.getBackStackEntryCount();
            Log.i(getClass().getName(),"backStackEntryCount:"+count);
            if(count>0) {
                for (int i = 0; i < count; i++) {
                    try {
                        FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);
                        String tag = backEntry.getName();
                        fragmentManager.popBackStack(
                                tag,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                        );

                        //FRAGMENT_TAGS_KEY update
                        if (fragmentTags != null && fragmentTags.size() > 0) {
                            // Drops one tag per entry counted, keeping the history length in step
                            // with the entries removed.
                            fragmentTags.remove(fragmentTags.size() - 1);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Hides every page below the top, e.g. with tags [A, B, C] it hides B then A if they are
     * visible and leaves C alone.
     */
    private void hidePreviousAll(FragmentTransaction transaction){
        if(transaction != null && fragmentTags != null && fragmentTags.size() >= 2) {
            for (int i = fragmentTags.size() - 2; i >= 0; i--) {
                Fragment fragment = getFragment(i);
                if (fragment != null && !fragment.isHidden())
                    transaction.hide(fragment);
            }
        }
    }

    public Fragment getCurrentFragment(){
        return (fragmentTags != null && fragmentTags.size() != 0) ? getFragment(fragmentTags.size() - 1) : null;
    }
    /**
     * Uses exact class equality, so a subclass of myClass on top does not count as a match.
     */
    public boolean isTopInStack(Class myClass){
        Fragment topFragment = getCurrentFragment();
        return topFragment != null && topFragment.getClass().equals(myClass) ? true : false;
    }
    private String getCurrentFragmentTag(){
        return (fragmentTags != null  && fragmentTags.size() != 0) ? fragmentTags.get(fragmentTags.size() - 1) : null;
    }
    /**
     * Only an empty history is checked, so callers must pass an index inside the list.
     */
    private Fragment getFragment(int index){
        if(fragmentTags == null || fragmentTags.size() == 0 || fragmentManager == null)
            return null;

        return fragmentManager.findFragmentByTag(fragmentTags.get(index));
    }

    /**
     * Returns null rather than an empty list when there is no history, and it skips tags whose
     * fragment is missing or is not a BaseFragment.
     */
    public ArrayList<BaseFragment> getBaseFragments(){
        if(fragmentManager == null || fragmentTags == null || fragmentTags.size() == 0)
            return null;

        ArrayList<BaseFragment> fragments = new ArrayList<>();
        for(int i=0;i<fragmentTags.size();i++){
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(i));
            if(fragment != null && fragment instanceof BaseFragment)
                fragments.add(((BaseFragment) fragment));
        }

        return fragments;
    }

    /**
     * Returns true when nothing was popped and the caller should handle the back press, and false
     * when the press was consumed by a pop or a veto.
     */
    public boolean onBackPressed(){
        if(mLifecycleListener == null){
            return true;
        }

        if(fragmentManager != null){
            //has only one page, no pop
            if(fragmentManager.getBackStackEntryCount() <= 1){
                return true;
            }

            Fragment currentFragment = getCurrentFragment();
            if(currentFragment != null && currentFragment instanceof BaseFragment){
                // The top page can veto the back press; false means it is consumed without
                // popping.
                if(!((BaseFragment)currentFragment).backPressEnabled()) {
                    return false;
                }
            }

            boolean exceptionPage = false;
            HashMap<String,Object> data = null;
            String pageTag = null;
            // Checked before popping, while the exception page is still the current fragment.
            exceptionPage = isException(getCurrentFragment());

            // Data and tag are taken from the page that is leaving and given to the page revealed
            // after popBackStackImmediate.
            data = getDataFromCurrentFragment();
            pageTag = getCurrentFragmentTag();
            fragmentManager.popBackStackImmediate();
            //FRAGMENT_TAGS_KEY update
            if(fragmentTags != null && fragmentTags.size() > 0) {
                fragmentTags.remove(fragmentTags.size() - 1);
            }
            setDataToCurrentFragment(pageTag, data);

            // An exception page takes two pop steps, so the page below it is popped as well and
            // passes its own data down in the same way.
            if(exceptionPage){//exception page has 2 pages
                data = getDataFromCurrentFragment();
                pageTag = getCurrentFragmentTag();
                fragmentManager.popBackStackImmediate();
                //FRAGMENT_TAGS_KEY update
                if(fragmentTags != null && fragmentTags.size() > 0) {
                    fragmentTags.remove(fragmentTags.size() - 1);
                }
                setDataToCurrentFragment(pageTag, data);
            }
        }
        return false;
    }
    private HashMap<String,Object> getDataFromCurrentFragment(){
        Fragment fragment = getCurrentFragment();
        HashMap<String, Object> data = null;
        if(fragment != null && fragment instanceof BaseFragment) {
            data = ((BaseFragment) fragment).forPreviousData();
        }

        return data;
    }
    private void setDataToCurrentFragment(String pageTag, HashMap<String,Object> data){
        Fragment fragment = getCurrentFragment();
        if(fragment != null && fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).fromNextFragment(pageTag,data);
        }
    }

    private boolean isException(Fragment fragment) {
        if (fragment != null && fragment instanceof ExceptionFragment) {
            return ((ExceptionFragment) fragment).isException();
        }
        return false;
    }

    public void backToPreviousFragment(HashMap<String,Object> data){
        // Needs at least two tags so that a page remains after the pop.
        if(fragmentTags == null || fragmentTags.size() < 2 || fragmentManager == null)
            return;

        try {
            String pageTag = getCurrentFragmentTag();
            fragmentManager.popBackStackImmediate();
            //FRAGMENT_TAGS_KEY update
            if(fragmentTags != null && fragmentTags.size() > 0) {
                fragmentTags.remove(fragmentTags.size() - 1);
            }
            // Data is delivered to the revealed page only when it is non-null, and it is tagged
            // with the page that was popped.
            if (data != null) {
                Fragment fragment = getCurrentFragment();
                if (fragment != null && fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).fromNextFragment(pageTag, data);
            }
        } catch (Exception e) {
        }
    }
    public void backToSpecifyFragment(Class clazz){
        backToSpecifyFragment(clazz, null);
    }
    public void backToSpecifyFragment(Class clazz, HashMap<String,Object> data){
        backToSpecifyFragment(clazz, data, false);
    }
    /**
     * Walks the history from the top down and pops each non-matching page until it finds an exact
     * class match. closeClazz pops that page too. Data always carries the tag of the page that was
     * on top when the call began.
     */
    public void backToSpecifyFragment(Class clazz, HashMap<String,Object> data, boolean closeClazz){
        if(fragmentTags == null || fragmentTags.size() == 0 || fragmentManager == null || clazz == null)
            return;

        try {
            String pageTag = getCurrentFragmentTag();
            for(int i=fragmentTags.size() - 1; i>=0; i--){

                // A tag with no fragment is skipped without popping, so its entry stays in the
                // history.
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(i));
                if(fragment != null){
                    if (fragment.getClass().equals(clazz)) {
                        if (closeClazz) {
                            if(fragmentTags.size() > 0) {
                                fragmentManager.popBackStackImmediate();
                                //FRAGMENT_TAGS_KEY update
                                if(fragmentTags != null && fragmentTags.size() > 0) {
                                    fragmentTags.remove(fragmentTags.size() - 1);
                                }
                            }
                        }
                        if (data != null) {
                            Fragment fg = getCurrentFragment();
                            if (fg != null && fg instanceof BaseFragment)
                                ((BaseFragment) fg).fromNextFragment(pageTag, data);
                        }
                        // Returns after the first match from the top, so older instances of the
                        // same class are left in place.
                        return;
                    }
                    else {
                        try {
                            fragmentManager.popBackStackImmediate();
                            //FRAGMENT_TAGS_KEY update
                            if(fragmentTags != null && fragmentTags.size() > 0) {
                                fragmentTags.remove(fragmentTags.size() - 1);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Second to last tag, i.e. the page that a single back step would reveal.
     */
    public Fragment getPreviousFragment(){
        if(fragmentTags == null || fragmentTags.size() < 2 || fragmentManager == null)
            return null;

        return fragmentManager.findFragmentByTag(fragmentTags.get(fragmentTags.size() - 2));
    }
    /**
     * Searches from the top down and returns the nearest page whose class equals clazz exactly.
     */
    public Fragment getSpecifyFragment(Class clazz){
        if(fragmentTags == null || fragmentTags.size() == 0)
            return null;

        if(fragmentManager == null)
            return null;

        if(clazz != null) {
            for (int i = fragmentTags.size() - 1; i >= 0; i--) {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags.get(i));
                if (fragment != null) {
                    if (fragment.getClass().equals(clazz)) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Supplies the FragmentManager and container id that the constructor copies.
     */
    public interface LifecycleListener {
        boolean handleBackPressEventSelf();
        @IdRes
        int getContainerViewId();
        FragmentManager getMyFragmentManager();
    }
    /**
     * A fragment whose isException returns true is treated by onBackPressed as a page that takes
     * two pop steps.
     */
    public interface ExceptionFragment{
        boolean isException();
    }
}
