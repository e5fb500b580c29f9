/*
 * Relays data set events to the chooser view's b field. After the base handling, a change calls
 * notifyDataSetChanged on it, and an invalidation calls notifyDataSetInvalidated.
 */
package com.DraleRo.OumKalthoum;

import android.database.DataSetObserver;

final class ChooserDataObserver
  extends DataSetObserver
{
  final ActivityChooserView chooserView;
  
  ChooserDataObserver(ActivityChooserView paramActivityChooserView)
  {
    this.chooserView = paramActivityChooserView;
  }
  
  @Override
  public final void onChanged()
  {
    super.onChanged();
    this.chooserView.b.notifyDataSetChanged();
  }
  
  @Override
  public final void onInvalidated()
  {
    super.onInvalidated();
    this.chooserView.b.notifyDataSetInvalidated();
  }
}
