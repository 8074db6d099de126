/*
 * Binds a RecyclerView of users who liked something, each row showing a round 40 dp profile image
 * and the user's name. The adapter holds the caller's list directly, so clear and addAll change
 * what it shows. The caller must notify the RecyclerView after either call. Taps on a row go from
 * the holder's click listener to the adapter's onItemClick with the row's adapter position.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Module.Interface.CommonItemClickListener;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.LikeUserInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.util.ArrayList;

public class LikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommonItemClickListener{
    /**
     * Shared with the caller and not copied, so changes made by either side affect the rows shown.
     */
    private ArrayList<LikeUserInfo> mList;
    private Context mContext;

    public LikesAdapter(Context context, ArrayList<LikeUserInfo> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Empties the shared list but does not notify the RecyclerView, so the caller must do that
     * before the list is drawn again.
     */
    public void clear() {
        mList.clear();
    }

    /**
     * Appends without notifying, as clear does; a clear followed by addAll replaces the contents.
     */
    public void addAll(ArrayList<LikeUserInfo> list) {
        mList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_like_user, parent, false);
        // The adapter passes itself as the click listener for every holder.
        return new CustomViewHolder(v, LikesAdapter.this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestOptions requestOptions = new RequestOptions();
        // If loading fails, shows the profile icon recolored for the current theme.
        requestOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_icon));
        // Both sides are 40 dp converted to pixels, and circleCrop makes the image round.
        requestOptions.override(ImageUtil.getDPSize(mContext, 40), ImageUtil.getDPSize(mContext, 40));
        requestOptions.circleCrop();

        GlideApp.with(mContext)
                .setDefaultRequestOptions(requestOptions)
                .load(mList.get(position).getProfile()).into(((CustomViewHolder) holder).likeUserProfileImgView);
        ((CustomViewHolder) holder).likeUserNameTxtView.setText(mList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onItemClick(int pos) {

    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        private ImageView likeUserProfileImgView;
        private TextView likeUserNameTxtView;

        public CustomViewHolder(View itemView, final CommonItemClickListener listener) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or the data is changing, and the listener receives that value
                    // as it is.
                    listener.onItemClick(getAdapterPosition());
                }
            });

            likeUserProfileImgView = itemView.findViewById(R.id.likeUserProfileImgView);
            likeUserNameTxtView = itemView.findViewById(R.id.likeUserNameTxtView);
        }

    }
}
