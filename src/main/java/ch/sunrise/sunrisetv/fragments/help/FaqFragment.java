/*
 * Builds the FAQ list from two parallel string array resources and shows it in a ListView. The
 * adapter keeps the set of expanded positions, and a tap toggles the position and redraws the
 * list. getView shows the answer and marks the question selected only for expanded positions. The
 * adapter is recreated in onCreateView, so all answers start collapsed whenever the view is
 * rebuilt.
 */
package ch.sunrise.sunrisetv.fragments.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.manual.FaqModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the frequently asked questions; tapping a question shows or hides its answer.
 */
public class FaqFragment extends Fragment implements AdapterView.OnItemClickListener {

    private FaqAdapter adapter;

    public static Fragment newInstance() {
        return new FaqFragment();
    }

    /**
     * Pairs questions and answers by index and stops at the shorter array. For example, 12
     * questions with 11 answers yield 11 entries, and the extra question is dropped.
     */
    private List<FaqModel> buildFaqEntries() {
        String[] questions = getResources().getStringArray(R.array.help_faq_questions);
        String[] answers = getResources().getStringArray(R.array.help_faq_answers);

        List<FaqModel> entries = new ArrayList<>();
        for (int i = 0; i < questions.length && i < answers.length; i++) {
            entries.add(new FaqModel(questions[i], answers[i]));
        }
        return entries;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_faq, container, false);
        ListView listView = (ListView) root.findViewById(R.id.faq_lv);

        adapter = new FaqAdapter(inflater, buildFaqEntries());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return root;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        adapter.toggle(position);
    }

    private static class FaqAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<FaqModel> entries;
        /**
         * Positions of the expanded entries. These positions stay valid because this class never
         * changes the entry list after construction.
         */
        private final Set<Integer> expanded = new HashSet<>();

        FaqAdapter(LayoutInflater inflater, List<FaqModel> entries) {
            this.inflater = inflater;
            this.entries = entries;
        }

        void toggle(int position) {
            // Set.remove returns true when the position was already expanded. So the first tap on
            // position 3 adds it, and the second tap removes it.
            if (!expanded.remove(position)) {
                expanded.add(position);
            }
            // Redraws all rows so the tapped row is rebound with its new state.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public FaqModel getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the row ID, matching how the expanded set is keyed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.item_faq, parent, false);
            }

            FaqModel entry = getItem(position);
            TextView titleView = (TextView) itemView.findViewById(R.id.faq_item_title_tv);
            TextView contentView = (TextView) itemView.findViewById(R.id.faq_item_content_tv);
            titleView.setText(entry.getTitel());
            // Both the selected flag and the answer visibility are set on every bind, because a
            // recycled row may still carry the previous row's state.
            titleView.setSelected(expanded.contains(position));
            contentView.setText(entry.getContent());
            contentView.setVisibility(expanded.contains(position) ? View.VISIBLE : View.GONE);

            return itemView;
        }
    }
}
