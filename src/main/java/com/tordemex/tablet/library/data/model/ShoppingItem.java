/*
 * The row shape of the ShoppingItem table, with each public field mapping to the column of the
 * same name. The DAO reads and writes the fields directly, while the repository's merge logic goes
 * through the getters and setters.
 */
package com.tordemex.tablet.library.data.model;

public class ShoppingItem {
    /**
     * Zero means not yet stored: the insert binds it through nullif, so SQLite assigns a fresh id.
     */
    public long id;

    public int amount;
    public double density;
    public String measure;
    public String name;
    public int state;
    public String unitName;

    public int getAmount() {
        return amount;
    }


    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
