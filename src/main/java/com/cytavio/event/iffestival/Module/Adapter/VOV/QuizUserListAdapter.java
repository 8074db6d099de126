/*
 * Fills a RecyclerView with quiz result rows, one per QuizUser, each showing a rank, a name, an
 * optional score and a round profile picture. The adapter keeps the caller's ArrayList object
 * itself, so clear and addAll change that same list, and getItemCount reads its current size.
 * CustomViewHolder looks up a row's views once when the row is inflated. onBindViewHolder then
 * writes one item's data into those views each time a row is shown or recycled.
 */
package com.cytavio.event.iffestival.Module.Adapter.VOV;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizSResultInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.util.ArrayList;

public class QuizUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * This is the same list object passed to the constructor, not a copy. Null entries are skipped
     * when binding.
     */
    private ArrayList<VOVQuizSResultInfo.QuizUser> mList;

    public QuizUserListAdapter(Context context, ArrayList<VOVQuizSResultInfo.QuizUser> items) {
        mContext = context;
        mList = items;
    }

    /**
     * Only empties the list. The RecyclerView is not told here, so the caller has to notify the
     * adapter before the rows on screen change.
     */
    public void clear() {
        mList.clear();
    }


    /**
     * Appends the items after the current entries, in order, also without notifying the
     * RecyclerView.
     */
    public void addAll(ArrayList<VOVQuizSResultInfo.QuizUser> items) {
        mList.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_quiz_user, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mList != null){
            // An empty list binds nothing.
            if (mList.size() <= 0){
                return;
            }

            VOVQuizSResultInfo.QuizUser item = mList.get(position);
            if (item != null) {
                CustomViewHolder viewHolder = (CustomViewHolder) holder;
                viewHolder.quizUserItemNameTxtView.setText(item.getUserName());
                // Recycled holders may have had the first-rank icon
                viewHolder.quizUserItemNameTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // A rank of 0 falls back to the row's place in the list, so a rank-0 item at
                // position 2 shows "3". Only a rank of 1 gets the first-rank icon to the right of
                // the name.
                if (item.getRank() != 0){
                    viewHolder.quizUserItemRankTxtView.setText(String.valueOf(item.getRank()));
                    if (item.getRank() == 1){
                        viewHolder.quizUserItemNameTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vov_quiz_s_result_first_rank_icon, 0);
                    }

                } else {
                    viewHolder.quizUserItemRankTxtView.setText(String.valueOf(position+1));
                }
                // A score of 0 hides both the score and its title rather than showing "0".
                if (item.getScore() != 0){
                    viewHolder.quizUserItemScoreTxtView.setText(String.valueOf(item.getScore()));
                    // Recycled holders may have had the score hidden
                    viewHolder.quizUserItemScoreTxtView.setVisibility(View.VISIBLE);
                    viewHolder.quizUserItemScoreTitleView.setVisibility(View.VISIBLE);

                } else {
                    viewHolder.quizUserItemScoreTxtView.setVisibility(View.GONE);
                    viewHolder.quizUserItemScoreTitleView.setVisibility(View.GONE);
                }

                // While loading, the request shows the placeholder; on failure it shows a
                // theme-tinted copy of the same placeholder. The image is sized to 40 dp square
                // and cropped to a circle.
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.profile_editor_placeholder_icon);
                options.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_editor_placeholder_icon));
                options.override(ImageUtil.getDPSize(mContext, 40), ImageUtil.getDPSize(mContext, 40));
                options.circleCrop();
                // Loading into the ImageView replaces any earlier request on that view, so a
                // recycled row does not keep loading the previous item's picture.
                GlideApp.with(mContext)
                        .setDefaultRequestOptions(options)
                        .load(item.getProfile())
                        .into(viewHolder.quizUserItemProfileImgView);

            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds a row's five views, found once at creation, so binding does not search the view tree
     * again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private TextView quizUserItemRankTxtView;
        private ImageView quizUserItemProfileImgView;
        private TextView quizUserItemNameTxtView;
        private TextView quizUserItemScoreTxtView;
        private TextView quizUserItemScoreTitleView;

        public CustomViewHolder(View itemView) {
            super(itemView);
            quizUserItemRankTxtView = itemView.findViewById(R.id.quizUserItemRankTxtView);
            quizUserItemProfileImgView = itemView.findViewById(R.id.quizUserItemProfileImgView);
            quizUserItemNameTxtView = itemView.findViewById(R.id.quizUserItemNameTxtView);
            quizUserItemScoreTxtView = itemView.findViewById(R.id.quizUserItemScoreTxtView);
            quizUserItemScoreTitleView = itemView.findViewById(R.id.quizUserItemScoreTitleView);

        }
    }
}
