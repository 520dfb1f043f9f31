/*
 * Fixes the typed list adapter's item type to VmObject for subclasses.
 */
package caltavio.android.ui.adapter;

import android.content.Context;

import caltavio.android.model.VmObject;

abstract class AbstractAdapter extends AbstractTypedAdapter<VmObject> {
    public AbstractAdapter(Context context) {
        super(context);
    }
}
