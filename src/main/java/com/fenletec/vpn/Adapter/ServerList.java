/*
 * Binds the server picker list. Position 0 is the automatic choice row, and each later position is
 * a country group whose header shows a flag, a name, a mark and the lowest measured latency, with
 * its servers inflated as child rows beneath. Taps go out through ServerCallBack, with null for
 * the automatic row and the ServerModel for a child row. A header tap flips the group's expand
 * flag and rebinds that one item. Main's current server decides which marks are filled.
 */
package com.fenletec.vpn.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletec.vpn.Activity.Main;
import com.fenletec.vpn.Extra.DataModel;
import com.fenletec.vpn.Extra.FlagImageView;
import com.fenletec.vpn.Interface.ServerCallBack;
import com.fenletec.vpn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ServerList extends RecyclerView.Adapter<ServerList.MyViewHolder> {
    /**
     * Holds the views of either layout; lookups that find no view return null, and the bind code
     * touches these fields only for positions above 0.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView _holderLocation, _holderTime;
        public FlagImageView _holderFlagImageView;
        public ImageView _holderMark;
        public LinearLayout _holderSubItem, _holderLayoutSub;

        public MyViewHolder(View view) {
            super(view);
            _holderLocation = view.findViewById(R.id.textCountry);
            _holderTime = view.findViewById(R.id.textTime);
            _holderFlagImageView = view.findViewById(R.id.imageFlag);
            _holderMark = view.findViewById(R.id.mark);
            _holderSubItem = view.findViewById(R.id.subItem);
            _holderLayoutSub = view.findViewById(R.id.layoutSub);
        }
    }

    Context _adapterContext;
    List<DataModel> _adapterDataModelList;
    ServerCallBack adapterServerCallBack;
    Map<String, String> _adapterCountries;

    /**
     * Keeps the given list by reference, so the activity and the adapter share one list.
     */
    public ServerList(Context context, List<DataModel> dataModelList, ServerCallBack serverCallBack, Map<String, String> countries) {
        _adapterContext = context;
        adapterServerCallBack = serverCallBack;
        _adapterDataModelList = dataModelList;
        _adapterCountries = countries;
        setHasStableIds(true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // getItemViewType returns the position, so only position 0 gets auto_row and every other
        // position gets row; each position is also its own view type, so holders are never reused
        // across positions.
        if (viewType == 0) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_row, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);
        }
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position 0 is the automatic server choice row
        if (position == 0) {
            holder.itemView.setOnClickListener(view -> adapterServerCallBack.onServerClick(position, null));
        } else {
            // Entry 0 of this list is the null placeholder and is never read here.
            DataModel dataModel = _adapterDataModelList.get(position);
            holder._holderFlagImageView.setCountryCode(dataModel.getCountryCode());
            boolean expanded = dataModel.isExpand();
            holder._holderSubItem.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // Children are rebuilt on every bind, so rows left from an earlier bind are cleared
            // first.
            holder._holderSubItem.removeAllViews();
            holder._holderLayoutSub.setVisibility(View.GONE);
            if (Main.getInstance()._mainCurrentServer != null) {
                // The header mark is filled when the current server's country name matches this
                // group.
                if (Main.getInstance()._mainCurrentServer.getCountryName().equals(dataModel.getCountryName())) {
                    holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark_fill, null));
                } else {
                    holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                }
            } else {
                holder._holderMark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
            }
            List<Integer> times = new ArrayList<>();
            for (int j = 0; j < dataModel.getArrayList().size(); j++) {
                LayoutInflater layoutInflater = (LayoutInflater) _adapterContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; layout params are supplied later when the view is
                // added.
                final View childView = layoutInflater.inflate(R.layout.child_row, null);
                TextView txtLocation = childView.findViewWithTag("text");
                TextView txtTime = childView.findViewWithTag("time");
                LinearLayout linearLayoutSub = childView.findViewById(R.id.layoutSub);
                FlagImageView flagImageView = childView.findViewWithTag("flag");
                ImageView mark = childView.findViewById(R.id.mark);
                flagImageView.setCountryCode(dataModel.getCountryCode());
                txtLocation.setText("" + dataModel.getArrayList().get(j).getCityName());
                // A time of 0 or less means no ping result yet, so the label stays blank.
                if (dataModel.getArrayList().get(j).getTime() > 0) {
                    txtTime.setText(_adapterContext.getString(R.string.time_delay_text) + dataModel.getArrayList().get(j).getTime() + "ms");
                } else {
                    txtTime.setText("");
                }
                linearLayoutSub.setVisibility(View.GONE);
                if (Main.getInstance()._mainCurrentServer != null) {
                    // A child mark is filled only for the exact current server id.
                    if (Main.getInstance()._mainCurrentServer.getId().equals(dataModel.getArrayList().get(j).getId())) {
                        mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark_fill, null));
                    } else {
                        mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                    }
                } else {
                    mark.setImageDrawable(ResourcesCompat.getDrawable(_adapterContext.getResources(), R.drawable.ic_mark, null));
                }
                // pos is the index within this group, not the adapter position.
                int pos = j;
                childView.setOnClickListener(view -> adapterServerCallBack.onServerClick(pos, dataModel.getArrayList().get(pos)));
                // Inserting at index 0 reverses the order: servers A, B and C appear on screen as
                // C, B and A.
                holder._holderSubItem.addView(childView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                times.add(dataModel.getArrayList().get(j).getTime());
            }
            holder._holderLocation.setText("" + dataModel.getCountryName());
            // Unpinged servers contribute 0, so with times [0, 45] the minimum is 0 and the header
            // stays blank until every server has a result.
            if (findMin(times) > 0) {
                holder._holderTime.setText("Time delay: " + findMin(times) + "ms");
            } else {
                holder._holderTime.setText("");
            }
            // The listener captures the expanded value read at bind time; notifyItemChanged
            // rebinds the row, so the next tap flips the fresh value.
            holder.itemView.setOnClickListener(view -> {
                _adapterDataModelList.get(position).setExpand(!expanded);
                notifyItemChanged(position);
            });
        }
    }

    public void add(DataModel item) {
        _adapterDataModelList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return _adapterDataModelList.size();
    }


    /**
     * Finds the smallest value by sorting a copy, leaving the caller's order untouched; null or
     * empty input yields Integer.MAX_VALUE.
     */
    public static Integer findMin(List<Integer> nums) {
        if (nums == null || nums.size() == 0) return Integer.MAX_VALUE;
        List<Integer> sorted = new ArrayList<>(nums);
        Collections.sort(sorted);
        return sorted.get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
