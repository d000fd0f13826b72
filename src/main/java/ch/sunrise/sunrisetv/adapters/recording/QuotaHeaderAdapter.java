/*
 * Adapter delegate for the recording-quota header: it inflates the quota layout and turns a
 * Quota's recorded, scheduled and total minutes into a percent label, an hours label and a
 * two-layer progress bar. Nothing is bound when the model holds no quota.
 */
package ch.sunrise.sunrisetv.adapters.recording;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hannesdorfmann.adapterdelegates3.AbsListItemAdapterDelegate;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.HeaderFooterAdapter;
import ch.sunrise.sunrisetv.model.Quota;
import ch.sunrise.sunrisetv.model.header.QuotaHeaderModel;

import java.util.List;

public class QuotaHeaderAdapter extends AbsListItemAdapterDelegate<QuotaHeaderModel, HeaderFooterAdapter.FixedViewInfo, QuotaHeaderAdapter.QuotaViewHolder> {

    @Override
    public QuotaViewHolder onCreateViewHolder(ViewGroup parent) {
        return new QuotaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_quota, parent, false));
    }

    @Override
    protected boolean isForViewType(HeaderFooterAdapter.FixedViewInfo items, List<HeaderFooterAdapter.FixedViewInfo> footers, int position) {
        return false;
    }

    @Override
    protected void onBindViewHolder(QuotaHeaderModel items, QuotaViewHolder holder, List<Object> payloads) {
        Context context = holder.itemView.getContext();
        Quota recordingQuota = items.getQuota();

        // Returns without touching the views, so they keep their inflated or earlier content.
        if (recordingQuota == null) {
            return;
        }

        // Convert into percentage
        int percentage_recorded = Math.round(((float) recordingQuota.getRecordedMinutes() / (float) recordingQuota.getQuotaMinutes()) * 100);
        int percentage_scheduled = Math.round(((float) recordingQuota.getScheduledMinutes() / (float) recordingQuota.getQuotaMinutes()) * 100);
        String labelPercent = percentage_recorded + "% " + context.getString(R.string.recording_quota_percent);

        // The cast applies to the sum, so the division is in double: (300 + 150) / 60 = 7.5 rounds
        // to 8 hours, and 1200 / 60 gives 20, so the label reads 8 of 20 hours. Unlike the percent
        // label, these hours include scheduled minutes.
        long recordedHours = Math.round((double) (recordingQuota.getRecordedMinutes() + recordingQuota.getScheduledMinutes()) / 60);
        long totalHours = Math.round((double) recordingQuota.getQuotaMinutes() / 60);
        String labelHours = recordedHours + context.getString(R.string.recording_quota_hours) + " " + context.getString(R.string.recording_quota_of) + " " + totalHours + context.getString(R.string.recording_quota_hours);

        // Fill in the UI
        holder.firstLabel.setText(labelPercent);
        holder.secondLabel.setText(labelHours);
        holder.progressBar.setProgress(percentage_recorded);
        // Secondary progress stacks scheduled on top of recorded, giving 38 in the example, so the
        // scheduled part shows as the band past the primary bar.
        holder.progressBar.setSecondaryProgress(percentage_recorded + percentage_scheduled);

    }


    static class QuotaViewHolder extends RecyclerView.ViewHolder {
        private final TextView firstLabel;
        private final TextView secondLabel;
        private final ProgressBar progressBar;

        QuotaViewHolder(View itemView) {
            super(itemView);
            firstLabel = (TextView) itemView.findViewById(R.id.quota_tv_first);
            secondLabel = (TextView) itemView.findViewById(R.id.quota_tv_second);
            progressBar = (ProgressBar) itemView.findViewById(R.id.quota_progressbar);
        }
    }
}
