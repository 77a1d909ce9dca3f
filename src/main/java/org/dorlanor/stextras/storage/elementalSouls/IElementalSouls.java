/*
 * Gives access to a holder's elemental soul storage through one accessor.
 */
package org.dorlanor.stextras.storage.elementalSouls;

public interface IElementalSouls {
    STExtrasElementalSoulStorage getElementalSouls();
}
