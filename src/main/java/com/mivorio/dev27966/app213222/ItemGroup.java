/*
 * Holds a named group with label, value and extra strings and a list of items, tied to its owner.
 * The strings start empty and the list starts as a new empty ArrayList.
 */
package com.mivorio.dev27966.app213222;

import java.util.ArrayList;
import java.util.List;

final class ItemGroup
{
    String name;
    String label;
    String value;
    String extra;
    List items;
    final ItemGroupOwner owner;

    ItemGroup(ItemGroupOwner p_owner)
    {
        name = "";
        label = "";
        value = "";
        extra = "";
        items = null;
        owner = p_owner;
        items = new ArrayList();
    }
}
