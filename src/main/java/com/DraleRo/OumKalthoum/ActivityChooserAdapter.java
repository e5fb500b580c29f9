/*
 * Supplies the rows of a chooser list built from a PlaylistModel: each item row shows the icon and
 * label of a ResolveInfo taken from the model, and an optional last row holds the see-all text.
 * getCount, getItemViewType and getItem share one index rule: the default activity is skipped when
 * showDefaultItem is false, item rows are capped at maxActivityCount, and the footer, when shown,
 * takes the last position. Each setter calls notifyDataSetChanged only when a value really
 * changes. measureMaxItemWidth lifts the cap while it measures rows and returns the widest.
 */
package com.DraleRo.OumKalthoum;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter
{
    private PlaylistModel dataModel;
    /**
     * Cap on item rows, 4 by default; the footer row is counted on top of it.
     */
    private int maxActivityCount;
    private boolean showDefaultItem;
    private boolean showFooter;
    private boolean highlightFirstItem;

    final ActivityChooserView chooserView;

    private ActivityChooserAdapter(ActivityChooserView activitychooserview)
    {
        maxActivityCount = 4;
        showDefaultItem = true;
        chooserView = activitychooserview;
    }

    ActivityChooserAdapter(ActivityChooserView view, byte b) 
    {
        this(view);
    }

    public int measureMaxItemWidth()
    {
        int maxWidth = 0;
       
        // The cap is lifted so that every row, not just the first maxActivityCount, gets measured;
        // the saved value is put back before returning.
        int tmp = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;

        // Mode 0 is UNSPECIFIED, so each row reports its natural width with no limit from a
        // parent.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int iCount = getCount();

        View view = null;
        
        for(int i = 0; i < iCount; ++i) {
                // The previous row's view goes back in as convertView, so one view is reused where
                // the row types match; the footer carries id 1 and fails the item-row check, so
                // switching types inflates a fresh view.
                view = getView(i, view, null);
                view.measure(wSpec, hSpec);
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
        }
        
        maxActivityCount = tmp;

        return maxWidth;
    }

    public void setMaxActivityCount(int activityCount)
    {
        if(maxActivityCount != activityCount) {
            maxActivityCount = activityCount;
            
            notifyDataSetChanged();
        }
    }

    public void setDataModel(PlaylistModel dataModel)
    {
        // The old model is read from chooserView.b, not from this adapter's own field, and
        // observers are only touched while chooserView is shown.
        PlaylistModel oldDataModel = chooserView.b.dataModel;
        if((oldDataModel != null) && (chooserView.isShown())) {
            // An IllegalStateException from unregistering is ignored, so the new model is still
            // installed below.
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            }
            catch(IllegalStateException illegalstateexception) {
                // just swallow it
            }
        }

        this.dataModel = dataModel;
        if((dataModel != null) && (chooserView.isShown())) {
                dataModel.registerObserver(chooserView.k);
        }
        
        notifyDataSetChanged();
    }

    public void setShowFooter(boolean showFooter)
    {
        if(this.showFooter != showFooter) {
            this.showFooter = showFooter;
            
            notifyDataSetChanged();
        }
    }

    public void setDefaultItemState(boolean showDefaultItem, boolean highlightFirstItem)
    {
        if(this.showDefaultItem != showDefaultItem || this.highlightFirstItem != highlightFirstItem) {
            this.showDefaultItem = showDefaultItem;
            this.highlightFirstItem = highlightFirstItem;

            notifyDataSetChanged();
        }
    }

    public ResolveInfo getDefaultActivity()
    {
        return dataModel.getDefaultActivity();
    }

    public int getActivityCount()
    {
        return dataModel.getActivityCount();
    }

    public int getMaxActivityCount()
    {
        return maxActivityCount;
    }

    public PlaylistModel getDataModel()
    {
        return dataModel;
    }

    public boolean isShowDefaultItem()
    {
        return showDefaultItem;
    }

    @Override
    public int getCount()
    {
        // Needs a non-null dataModel. Example: 6 activities with a default, showDefaultItem false,
        // cap 4 and footer on: 6-1=5, min(5,4)=4, plus the footer gives 5.
        int iCount = dataModel.getActivityCount();
        
        // the default activity is left out of the list unless it is to be shown
        if((!showDefaultItem) && (dataModel.getDefaultActivity() != null))
            iCount--;

        iCount = Math.min(iCount, maxActivityCount);
        if(showFooter)
            iCount++;

        return iCount;
    }

    @Override
    public Object getItem(int position)
    {
        ResolveInfo info;
        switch(getItemViewType(position)) {
                case 0:
                    int indxTmp = position;
                    // When the default is hidden, positions shift by one so model index 0 is never
                    // read; position 0 reads activity 1.
                    if((!showDefaultItem) && (dataModel.getDefaultActivity() != null))
                        indxTmp += 1;

                    info = dataModel.getActivity(indxTmp);
                    return info;

                    case 1:
                        // The footer row has no data item, so it returns null.
                        info = null;
                        break;

                default:
                    throw new IllegalArgumentException();
            }

            return info;
    }

    @Override
    public long getItemId(int position)
    {
            return (long)position;
    }

    @Override
    public int getItemViewType(int position)
    {
        boolean flag;

        // Only the last position, and only with showFooter set, is type 1; every other position is
        // type 0.
        if(showFooter && (position == getCount() - 1))
                flag = true;
        else
                flag = false;

        return (flag) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater layoutInflater;
        switch(getItemViewType(position)) {
                case 0:
                    // A recycled view is kept only if it carries the item-row id; a footer view
                    // (id 1) is replaced by a fresh inflation.
                    boolean hasLabel = convertView != null && convertView.getId() == R.id.abs__list_item;
                    if(!hasLabel) {
                        layoutInflater = LayoutInflater.from(chooserView.getContext());
                        convertView = layoutInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    }

                    PackageManager packageManager = chooserView.s.getPackageManager();
                    ImageView iconView = (ImageView)convertView.findViewById(R.id.abs__icon);  
                    // Type 0 here means getItem returns the model's ResolveInfo, which feeds both
                    // icon and label.
                    ResolveInfo resolveInfo = (ResolveInfo)getItem(position);
                    
                    iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
                    TextView textView = (TextView)convertView.findViewById(R.id.abs__title);
                    textView.setText(resolveInfo.loadLabel(packageManager));
                    // Activation is set only for position 0 when showDefaultItem and
                    // highlightFirstItem both hold, and only when ActivityChooserView.t is true;
                    // otherwise a reused view is cleared.
                    if(ActivityChooserView.t) {
                        if(showDefaultItem && position == 0 && highlightFirstItem) {
                            convertView.setActivated(true);
                        }
                        else
                            convertView.setActivated(false);
                    }
                    break;
            
                case 1:
                    // footer row, marked with id 1
                    boolean flag = convertView != null && convertView.getId() == 1;
                    if(!flag) {
                        layoutInflater = LayoutInflater.from(chooserView.getContext());
                        convertView = layoutInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                        // Setting id 1 lets later calls recycle this footer without setting its
                        // text again.
                        convertView.setId(1);
                        TextView textView1 = (TextView)convertView.findViewById(R.id.abs__title);
                        textView1.setText(chooserView.s.getString(R.string.activity_chooser_view_see_all));
                    }
                    break;

                default:
                    throw new IllegalArgumentException();
            }
            
            return convertView;
    }

    @Override
    public int getViewTypeCount()
    {
        return 3;
    }
}
