/*
 * Binds HomeActivity's lst_menu_items field to the ListView with that id, looked up in the given
 * view tree or, by default, in the activity's decor view. unbind clears the field, and a second
 * unbind throws.
 */
package com.telvebex.galleryvideophotomaker.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvebex.galleryvideophotomaker.R;

public class HomeActivity_ViewBinding implements Unbinder {
    private HomeActivity target;

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomeActivity_ViewBinding(HomeActivity target, View source) {
        this.target = target;

        // Throws with the field's name in its message when the view is missing or is not a
        // ListView.
        target.lst_menu_items = Utils.findRequiredViewAsType(source, R.id.lst_menu_items, "field 'lst_menu_items'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HomeActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.lst_menu_items = null;
    }
}
