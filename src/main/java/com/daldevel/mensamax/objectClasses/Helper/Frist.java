/*
 * Immutable pair of a day count and a Date; RunnableBerechtigungen builds one from each entry of
 * the server's Abbestellung deadline list.
 */
package com.daldevel.mensamax.objectClasses.Helper;

import java.util.Date;

public class Frist {
    private final int tage;
    private final Date zeit;

    public Frist(final int tage, final Date zeit) {
        this.tage = tage;
        this.zeit = zeit;
    }

    public int getTage() {
        return tage;
    }

    public Date getZeit() {
        return zeit;
    }

    @Override
    public int hashCode() {
        // XOR of the day count with the Date hash; equal objects hash alike because equals
        // compares exactly these two fields.
        return tage ^ zeit.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) return false;
        if (!(object instanceof Frist)) return false;
        Frist other = (Frist) object;
        if (this.tage == other.getTage() && this.zeit.equals(other.getZeit()))
            return true;
        else
            return false;
    }
}
