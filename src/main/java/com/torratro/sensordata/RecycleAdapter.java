/*
 * Lists recorded files as cards, each with a sensor icon, a title and an info line, and highlights
 * the last tapped card. Three parallel lists supply the file, title and info text for each
 * position, and the title also picks the icon by matching it against the my_sensors string array.
 * A tap passes the file to the callback when the callback reports multipane; otherwise it loads
 * the file with LoadDataAsyncTask.
 */
package com.torratro.sensordata;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.torratro.R;

import java.util.ArrayList;

public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

    private static final String TAG = "RecycleAdapter";
    /**
     * Parallel lists indexed by adapter position; getItemCount uses mDataset, so mFile and
     * mDatatitles must be at least as long.
     */
    private final ArrayList<DocumentFile> mFile;
    private final ArrayList<String> mDatatitles;
    private final ArrayList<String> mDataset;
    private final loadFragmentCallback mAdapterCallback;

    /**
     * Position of the highlighted card; starting at 0 highlights the first row before any tap.
     */
    private int selectedPos = 0;
    /**
     * Taken from the parent in onCreateViewHolder; getDrawable and the click handler need it, so
     * neither works before a view holder has been created.
     */
    private Context context;

    RecycleAdapter(ArrayList<DocumentFile> file, ArrayList<String> datatitles, ArrayList<String> myDataset, loadFragmentCallback dataCallback) {
        mFile = file;
        mDatatitles = datatitles;
        mDataset = myDataset;
        mAdapterCallback = dataCallback;
    }

    /**
     * Builds a round icon for a title by checking the title against every entry of my_sensors in
     * order.
     */
    private TextDrawable getDrawable(String name) {

        String[] mSensors = context.getApplicationContext().getResources().getStringArray(R.array.my_sensors);
        // Fallback used when no entry matches the title: a red "U".
        TextDrawable drawable = TextDrawable.builder().buildRound("U", Color.RED); // undefined sensor

        // The loop does not stop at the first match, because break only leaves the switch, so the
        // last matching index wins. Example: if a title contains entries 0 and 14, the icon from
        // case 14 is kept.
        for (int i = 0; i < mSensors.length; i++) {
            if (name.contains(mSensors[i])) {
                switch (i) {
                    case 0: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.accelerometer_white, null), Color.rgb(217, 95, 2));
                        break;
                    }
                    case 1: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.thermometer_white, null), Color.rgb(27, 158, 119));
                        break;
                    }
                    case 2: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.gyroscope_white, null), Color.rgb(117, 112, 179));
                        break;
                    }
                    case 3: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.light_white, null), Color.rgb(231, 41, 138));
                        break;
                    }
                    case 4: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.magnetometer_white, null), Color.rgb(102, 166, 30));
                        break;
                    }
                    case 5: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.pressure_white, null), Color.rgb(230, 171, 2));
                        break;
                    }
                    case 6: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.proximity_white, null), Color.rgb(166, 118, 29));
                        break;
                    }
                    case 7: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.humidity_white, null), Color.rgb(102, 102, 102));
                        break;
                    }
                    case 8: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.heartrate_white, null), Color.rgb(228, 26, 28));
                        break;
                    }
                    case 9: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.sixdof_white, null), Color.rgb(55, 126, 184));
                        break;
                    }
                    case 10: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.rotvect_white, null), Color.rgb(77, 175, 74));
                        break;
                    }
                    case 11: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.game_rotvect_white, null), Color.rgb(152, 78, 163));
                        break;
                    }
                    case 12: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.geomag_rotvect_white, null), Color.rgb(255, 127, 0));
                        break;
                    }
                    case 13: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.gravity_white, null), Color.rgb(255, 255, 51));
                        break;
                    }
                    case 14: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.lin_accel_white, null), Color.rgb(166, 86, 40));
                        break;
                    }
                    case 15: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.accel_uncal_white, null), Color.rgb(200, 85, 5));
                        break;
                    }
                    case 16: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.gyroscope_uncal_white, null), Color.rgb(247, 129, 191));
                        break;
                    }
                    case 17: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.magnetometer_uncal_white, null), Color.rgb(153, 153, 153));
                        break;
                    }
                    case 18: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.step_count_white, null), Color.rgb(166, 206, 227));
                        break;
                    }
                    case 19: {
                        drawable = TextDrawable.builder().buildRound(ResourcesCompat.getDrawable(context.getResources(), R.drawable.step_detect_white, null), Color.rgb(178, 223, 138));
                        break;
                    }
                    // Index 20 gets a letter icon instead of a drawable; a match at an index above
                    // 20 keeps the icon from an earlier match or the fallback.
                    case 20: {
                        drawable = TextDrawable.builder().buildRound("G", Color.rgb(125, 223, 138));
                        break;
                    }
                }
            }
        }
        return drawable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stored for getDrawable and LoadDataAsyncTask; every item uses this parent's context.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {

        // Read from the holder rather than from the parameter i.
        final int position = viewHolder.getBindingAdapterPosition();

        // Rebinding after notifyItemChanged repaints the card, so the background follows
        // selectedPos.
        if (selectedPos == position) {
            viewHolder.mCard.setCardBackgroundColor(Color.LTGRAY);
        } else {
            viewHolder.mCard.setCardBackgroundColor(Color.WHITE);
        }

        TextDrawable drawable = getDrawable(mDatatitles.get(position));
        viewHolder.mImage.setImageDrawable(drawable);
        viewHolder.mTextView_Title.setText(mDatatitles.get(position));
        viewHolder.mTextView_Info.setText(mDataset.get(position));
        // The old and new selected rows are both notified, so the old one turns white and the new
        // one grey.
        viewHolder.itemView.setOnClickListener(view -> {
            notifyItemChanged(selectedPos);
            selectedPos = position;
            notifyItemChanged(position);

            // The file is picked from the position read again at click time, not from the position
            // captured at bind time.
            if (mAdapterCallback.isMultipane()) {
                mAdapterCallback.onMethodCallback(mFile.get(viewHolder.getBindingAdapterPosition()));

            } else {
                Log.e(TAG, "Analyze button clicked for position : " + viewHolder.getBindingAdapterPosition());
                LoadDataAsyncTask load = new LoadDataAsyncTask(context);
                load.execute(mFile.get(viewHolder.getBindingAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count follows mDataset alone.
        return mDataset.size();
    }

    /**
     * Looks up the card, icon and two text views once per inflated item, so binding does not
     * search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView_Title;
        TextView mTextView_Info;
        ImageView mImage;
        CardView mCard;

        ViewHolder(View v) {
            super(v);
            mCard = v.findViewById(R.id.card_view);
            mImage = v.findViewById(R.id.image_view);
            mTextView_Title = v.findViewById(R.id.recycler_textview_title);
            mTextView_Info = v.findViewById(R.id.recycler_textview_info);
        }
    }
}
