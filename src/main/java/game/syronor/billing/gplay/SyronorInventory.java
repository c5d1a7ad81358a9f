/*
 * Parses an item-data string into a map from each item name to the third "="-separated value of
 * its entry, and keeps a list of the names in input order. Queries read that map: existence, all
 * names, names with a nonzero value, the stored value and emptiness. A string whose first entry is
 * empty or contains the looked-up error value gives an empty inventory.
 */
package game.syronor.billing.gplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed._u6e8u6e6u6e4;

public class SyronorInventory {
    private static final String TAG="SyronorInventory";
    // Items mapped to consumable points
    private Map<String, Integer> mInventory = new HashMap<String, Integer>();
    private List<String> itemList = new ArrayList<String>();

    private static final int NOT_CONSUMABLE = 0;

    public SyronorInventory(String itemdata){
        String[] dlitem = itemdata.split(_u6e8u6e6u6e4._۟ۦۥ(836));
        // The whole input is skipped when its first entry is blank or contains the error value, so
        // an error response leaves the inventory empty.
        if (dlitem.length > 0 && !dlitem[0].equals("") && !dlitem[0].contains(_u6e8u6e6u6e4._۟ۦۥ(1884))) {
            for (int i = 0; i < dlitem.length; i++) {
                // Each entry is read as name=point=flag and the flag is stored, not the point;
                // "x=10=1" maps x to 1. A repeated name overwrites its map value but is added to
                // itemList again.
                String[] item = dlitem[i].split("=");
                if (item.length > 0 && !item[0].equals("")) {
                    this.mInventory.put(item[0], Integer.parseInt(item[2]));
                    itemList.add(item[0]);
                }
            }
        }

    }

    /**
     * Returns whether or not there exists a purchase of the given product.
     */
    public boolean exists(String sku) {
        return mInventory.containsKey(sku);
    }

    /**
     * Order follows HashMap iteration, not input order; syronorItemList keeps the input order.
     */
    public String[] getAllItems() {
        ArrayList<String> items = new ArrayList<String>();
        for (Map.Entry<String, Integer> inventoryItem: mInventory.entrySet()){
            items.add(inventoryItem.getKey());
        }
        return items.toArray(new String[0]);
    }

    public String[] getConsumableItems() {
        ArrayList<String> items = new ArrayList<String>();
        for (Map.Entry<String, Integer> inventoryItem: mInventory.entrySet()){
            // Keeps names whose stored flag is nonzero, so "x=10=0" is left out.
            if (inventoryItem.getValue() != NOT_CONSUMABLE)
                items.add(inventoryItem.getKey());
        }
        return items.toArray(new String[0]);
    }


    public Integer getConsumablePoint(String sku) {
        // Map.get returns null for a name that was never parsed.
        return mInventory.get(sku);
    }

    public boolean isConsumable(String sku) {
        return mInventory.get(sku) != NOT_CONSUMABLE;
    }

    public boolean isEmpty() {
        return mInventory.size() == 0;
    }

    public List<String> syronorItemList(){
        // The internal list itself is returned, so changes made by callers alter the inventory's
        // list.
        return itemList;
    }

}
