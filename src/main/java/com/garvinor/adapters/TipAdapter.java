/*
 * Binds a station's tips to a RecyclerView and appends one footer row where the user writes a new
 * tip. Tip rows show the author, the relative posting time, the body and the vote count. Their
 * like button shows the raised count at once, sends the vote through TipsEngine, and restores the
 * old count if the vote fails. The footer checks both fields, disables its button and posts the
 * tip through TipsEngine. On success it stores a local tip in the tips manager cache, clears the
 * fields and redraws the list.
 */
package com.garvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinor.MetroApplication;
import com.garvinor.R;
import com.garvinor.models.Station;
import com.garvinor.models.Tip;
import com.garvinor.utils.Installation;
import com.garvinor.utils.TipsEngine;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

public class TipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Tip> tips;
    private int mRowLayout;
    private static final int TYPE_TIP = 0;
    private static final int TYPE_FOOTER = 1;
    private int mFooterLayout;
    private Station mStation;
    private Activity mContext;

    /**
     * The footer always takes the last position, so with n tips, positions 0 to n-1 are tips and
     * position n is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        return TYPE_TIP;
    }

    public TipAdapter(List<Tip> tips, Station station, Activity context) {
        this.tips = tips;
        mRowLayout = R.layout.row_tip;
        mStation = station;
        mFooterLayout = R.layout.add_tip_row;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Footer rows and tip rows use separate layouts and holder classes, and onBindViewHolder
        // tells them apart by holder type.
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(mFooterLayout, parent, false);
            return new FooterViewHolder(v);
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(mRowLayout, parent, false);
        return new TipViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TipViewHolder) {

            final TipViewHolder tipViewHolder = (TipViewHolder) holder;
            final Tip tip = tips.get(position);
            // PrettyTime turns the creation date into relative text such as "3 days ago", which
            // gives a line like "Posted by <author> 3 days ago".
            PrettyTime p = new PrettyTime();
            String ago = p.format(tip.created);
            tipViewHolder.tipMeta.setText(String.format("Posted by %s %s", tip.author, ago));
            tipViewHolder.tipBody.setText(tip.text);
            tipViewHolder.tipCount.setText(Integer.valueOf(tip.votes).toString());
            tipViewHolder.tipCount.setTextColor(mContext.getResources().getColor(R.color.theme));
            ImageButton button = tipViewHolder.tipButton;
            int myColor = mContext.getResources().getColor(R.color.theme);
            // The like button may be absent from the layout, in which case the row shows the count
            // with no vote control.
            if (button != null) {
                button.getDrawable().setColorFilter(myColor, PorterDuff.Mode.MULTIPLY);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shown count rises by one while tip.votes stays unchanged, so the
                        // error path in like can restore the original figure. For 7 votes the row
                        // shows 8 at once and goes back to 7 if the vote fails.
                        tipViewHolder.tipCount.setText(Integer.valueOf(tip.votes + 1).toString());
                        like(tip, tipViewHolder.tipCount);
                    }
                });
            }
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A new listener is set on each bind and replaces the one from any earlier bind of a
            // recycled footer.
            footerViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTipNow(footerViewHolder);
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, including no footer; an empty list yields one row, the
        // footer alone.
        return tips == null ? 0 : tips.size() + 1;
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {
        public TextView tipBody;
        public TextView tipMeta;
        public TextView tipCount;
        public ImageButton tipButton;


        public TipViewHolder(View v) {
            super(v);
            tipBody = (TextView) v.findViewById(R.id.tip_body);
            tipMeta = (TextView) v.findViewById(R.id.tip_meta);
            tipCount = (TextView) v.findViewById(R.id.tip_count);
            tipButton = (ImageButton) v.findViewById(R.id.likeBtn);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public Button addButton;
        public EditText editText1;
        public EditText editTextName;

        public FooterViewHolder(View v) {
            super(v);
            addButton = (Button) v.findViewById(R.id.btnAddTip);
            editText1 = (EditText) v.findViewById(R.id.editText1);
            editTextName = (EditText) v.findViewById(R.id.editTextName);
        }
    }

    /**
     * Sends the vote under this installation's id. Success only shows a thanks toast, because the
     * click handler already raised the shown count.
     */
    private void like(final Tip tip, final TextView tipCount) {
        String id = Installation.id(mContext);
        TipsEngine.getInstance().likeTip(tip, id, new TipsEngine.TipLikeListener() {
            @Override
            public void onCompleteOperation() {
                Toast.makeText(mContext, "Thanks for the vote", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorOperation(String exception) {
                tipCount.setText(Integer.valueOf(tip.votes).toString());
                Toast.makeText(mContext, "The vote was not recorded.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads both fields and stops at the first blank one, focusing it, so nothing is sent until
     * the tip text and the author name are both non-empty.
     */
    private void addTipNow(final FooterViewHolder footerViewHolder) {
        final EditText tipEditText = footerViewHolder.editText1;
        final EditText nameEditText = footerViewHolder.editTextName;
        final String tipText = tipEditText.getText().toString();
        final String authorName = nameEditText.getText().toString();
        if (tipText.equalsIgnoreCase("")) {
            tipEditText.requestFocus();
            return;
        }
        if (authorName.equalsIgnoreCase("")) {
            nameEditText.requestFocus();
            return;
        }
        // Disabling the button blocks a second submission while the request is pending; both
        // callbacks enable it again.
        footerViewHolder.addButton.setEnabled(false);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tipEditText.getWindowToken(), 0);

        TipsEngine.getInstance().addTip(tipText, authorName, mStation, Installation.id(mContext), new TipsEngine.TipListener() {
            // Both outcomes move onto the UI thread with runOnUiThread before they touch views or
            // show toasts.
            @Override
            public void onCompleteOperation(JSONObject response) {
                //Add tip to list
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("", "The tip was added");
                        Toast.makeText(mContext, "Thanks for adding a tip.", Toast.LENGTH_SHORT).show();
                        tipEditText.setText("");
                        nameEditText.setText("");
                        // Builds a local copy of the posted tip, stamped with the current time and
                        // the station's explore id, and adds it to the tips manager cache.
                        // notifyDataSetChanged then rebinds every row.
                        Tip tip = new Tip();
                        tip.author = authorName;
                        tip.text = tipText;
                        tip.tipid = "DUMMY";
                        tip.exploreid = mStation.getExploreid();
                        tip.created = new Date();
                        MetroApplication.getInstance().getTipsManager().addTipToLocalCache(tip);

                        footerViewHolder.addButton.setEnabled(true);
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onErrorOperation(String exception) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the fields keep their text, so the user can send the same tip
                        // again.
                        Toast.makeText(mContext, "The tip was not added.", Toast.LENGTH_SHORT).show();
                        footerViewHolder.addButton.setEnabled(true);
                    }
                });
            }
        });
    }
}
