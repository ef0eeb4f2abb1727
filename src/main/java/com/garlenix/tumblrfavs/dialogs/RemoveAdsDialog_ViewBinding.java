/*
 * Looks up the dialog's three views by id and assigns them to its package-private fields. The
 * single-argument constructor searches the window's decor view, so setContentView must already
 * have run. findRequiredViewAsType fails when a view is missing or has the wrong type. unbind
 * clears the fields and throws if it is called a second time.
 */
package com.garlenix.tumblrfavs.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class RemoveAdsDialog_ViewBinding implements Unbinder {
  private RemoveAdsDialog target;

  public RemoveAdsDialog_ViewBinding(RemoveAdsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemoveAdsDialog_ViewBinding(RemoveAdsDialog target, View source) {
    this.target = target;

    target.yes = Utils.findRequiredViewAsType(source, R.id.btn_yes, "field 'yes'", Button.class);
    target.no = Utils.findRequiredViewAsType(source, R.id.btn_no, "field 'no'", Button.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkBox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    RemoveAdsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.yes = null;
    target.no = null;
    target.checkBox = null;
  }
}
