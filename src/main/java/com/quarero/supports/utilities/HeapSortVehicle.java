package com.quarero.supports.utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class HeapSortVehicle {

    /**
     * This scratch state is static, so every call to sort shares it.
     */
    private static ArrayList<HashMap<String,String>> otherTypeItems;
    private static HashMap<String, String> compareA;
    private static HashMap<String, String> compareB;
    private static String sObj1 = null;
    private static String sObj2 = null;
    private static String sPad1 = null;
    private static String sPad2 = null;

    public static enum SortType {
        COMMENT,
        LANELOT,
        MAKEMODEL,
        YEARMAKE,
        YEARODO,
        MAKEODO,
        LOCATIONMAKE
    }

    /**
     * This will sort items from intial position to last position.
     * Header rows are removed, items of type "other" are moved unsorted to the end.
     * Based on sort by it will select that method to sort
     *
     * @param items    rows to sort in place
     * @param sortType fields to sort by
     */
    public static void sort(ArrayList<HashMap<String,String>> items, SortType sortType) {

        // An empty list returns at once, and a null list throws.
        if (items.size() == 0) return;
        ArrayList<HashMap<String,String>> tmpCopyItems = new ArrayList<HashMap<String,String>>();

        for (HashMap<String,String> hash : items) {
            // Every row must have TAG and Type entries, or a NullPointerException is thrown.
            // Header rows are dropped for good.
            if (!hash.get("TAG").equals("Header")) {
                tmpCopyItems.add(hash);
            }
        }

        items.clear();
        items.addAll(tmpCopyItems);
        tmpCopyItems.clear();
        otherTypeItems = new ArrayList<HashMap<String, String>>();
        for (HashMap<String,String> hash : items) {
            if (hash.get("Type").equals("other")) {
                otherTypeItems.add(hash);
            }
        }
        // removeAll uses map equality, so any row equal in content to an "other" row is removed
        // too. The removed rows are appended after sorting, in their original order.
        items.removeAll(otherTypeItems);

        // Build the heap
        for (int i = items.size() / 2 - 1; i >= 0; i--) {
            // Builds a max-heap; starting at size/2 - 1 covers every node that has a child.
            percDown(items, i, items.size(), sortType);
        }

        // Sort in place.
        for (int i = items.size() - 1; i > 0; i--) {
            // Moves the current largest row to the end of the unsorted part, so the final order is
            // ascending.
            swapReferences(items, 0, i);
            percDown(items, 0, i, sortType);
        }
        items.addAll(otherTypeItems);
    }


    /**
     * Swaps two array references.
     * parameter items
     * the reference array to change.
     * parameter indexA
     * the index of first referenced element to swap.
     * parameter indexB
     * the index of second referenced element to swap.
     */
    public static final void swapReferences(final ArrayList<HashMap<String,String>> items, final int indexA, final int indexB) {

        final HashMap<String,String> tmp = items.get(indexA);
        items.set(indexA, items.get(indexB));
        items.set(indexB, tmp);
    }


    private static int leftChild(final int i) {
        return 2 * i + 1;
    }

    /**
     * Sorts an ArrayList based on Heap Sort algorithm.
     * param items
     * Arraylist of rows to sort.
     * param i
     * Root of current hole.
     * param n
     * Number of objects being sorted.
     */
    public static void percDown(final ArrayList<HashMap<String,String>> items, int i, final int n, SortType sortType) {
        int child;
        final HashMap<String,String> tmp = items.get(i);
        // tmp is held aside while larger children move up into the hole, and it is placed once
        // where it fits.
        while (leftChild(i) < n) {
            child = leftChild(i);
            // child != n - 1 makes sure a right child exists within the heap bound n.
            if ((child != n - 1) && compare(items.get(child), items.get(child + 1), sortType) < 0)
                child++;
            if (compare(tmp, items.get(child), sortType) < 0)
                items.set(i, items.get(child));
            else
                break;
            i = child;
        }
        items.set(i, tmp);
    }

    /**
     * Compares two rows by the fields selected by sortType, numeric fields are zero padded.
     */
    private static int compare(HashMap<String,String> A, HashMap<String,String> B, final SortType sortType) {
        int res = 0;
        compareA = A;
        compareB = B;
        switch (sortType) {
            case COMMENT:
                res = compareA.get("Comment").compareTo(compareB.get("Comment"));
                break;
            case LANELOT:
                sObj1 = compareA.get("AuctionID").trim();
                // Left-pads to ten characters so numbers compare numerically as strings; "42"
                // becomes "0000000042". A value longer than ten characters throws
                // StringIndexOutOfBoundsException.
                sPad1 = "0000000000".substring(sObj1.length());
                sObj1 = sPad1.concat(sObj1);
                sObj2 = compareB.get("AuctionID").trim();
                sPad2 = "0000000000".substring(sObj2.length());
                sObj2 = sPad2.concat(sObj2);
                // The key order is lane name, then auction id, then run id.
                String laneA = compareA.get("LaneName") + sObj1;
                String laneB = compareB.get("LaneName") + sObj2;
                sObj1 = compareA.get("RunID").trim();
                sPad1 = "0000000000".substring(sObj1.length());
                sObj1 = sPad1.concat(sObj1);
                sObj2 = compareB.get("RunID").trim();
                sPad2 = "0000000000".substring(sObj2.length());
                sObj2 = sPad2.concat(sObj2);
                res = (laneA + sObj1).compareTo(laneB + sObj2);
                break;
            case YEARMAKE:
                sObj1 = compareA.get("Year") + compareA.get("Make");
                sObj2 = compareB.get("Year") + compareB.get("Make");
                res = sObj1.compareTo(sObj2);
                break;

            case YEARODO:
                sObj1 = compareA.get("Odo").trim();
                sPad1 = "0000000000".substring(sObj1.length());
                sObj1 = sPad1.concat(sObj1);
                sObj2 = compareB.get("Odo").trim();
                sPad2 = "0000000000".substring(sObj2.length());
                sObj2 = sPad2.concat(sObj2);
                sObj1 = compareA.get("Year") + sObj1;
                sObj2 = compareB.get("Year") + sObj2;
                res = sObj1.compareTo(sObj2);
                break;
            case MAKEMODEL:
                sObj1 = compareA.get("Make") + compareA.get("Model");
                sObj2 = compareB.get("Make") + compareB.get("Model");
                res = sObj1.compareTo(sObj2);
                break;

            case MAKEODO:
                sObj1 = compareA.get("Odo").trim();
                sPad1 = "0000000000".substring(sObj1.length());
                sObj1 = sPad1.concat(sObj1);
                sObj2 = compareB.get("Odo").trim();
                sPad2 = "0000000000".substring(sObj2.length());
                sObj2 = sPad2.concat(sObj2);
                sObj1 = compareA.get("Make") + sObj1;
                sObj2 = compareB.get("Make") + sObj2;
                res = sObj1.compareTo(sObj2);
                break;

            case LOCATIONMAKE:
                sObj1 = compareA.get("AuctionID").trim();
                sPad1 = "0000000000".substring(sObj1.length());
                sObj1 = sPad1.concat(sObj1);
                sObj2 = compareB.get("AuctionID").trim();
                sPad2 = "0000000000".substring(sObj2.length());
                sObj2 = sPad2.concat(sObj2);
                sObj1 = compareA.get("LocationName") + compareA.get("LaneName") + sObj1 + compareA.get("Make");
                sObj2 = compareB.get("LocationName") + compareB.get("LaneName") + sObj2 + compareB.get("Make");
                res = sObj1.compareTo(sObj2);
                break;
            default: break;
        }
        // Cleared so the static fields do not keep the rows alive after the sort.
        compareA = null;
        compareB = null;
        return res;
    }
}
