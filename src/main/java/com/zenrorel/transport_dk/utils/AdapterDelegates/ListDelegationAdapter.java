package com.zenrorel.transport_dk.utils.AdapterDelegates;

import java.util.List;

/**
 * {@link AbsDelegationAdapter} for {@link List} of items.
 */
public class ListDelegationAdapter<T extends List<?>> extends AbsDelegationAdapter<T> {

    @Override
    public int getItemCount() {
        // Null items count as an empty list, so the adapter can be attached before setItems is
        // called.
        return this.items == null ? 0 : this.items.size();
    }

}
