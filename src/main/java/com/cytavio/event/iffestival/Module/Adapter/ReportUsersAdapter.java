/*
 * Shows a list of users with a round profile image and a name, and lets the user withdraw a report
 * on one of them. Each CustomViewHolder sends its tap back to this adapter through
 * CommonItemClickListener, using the row's current adapter position. onItemClick reads that user's
 * id and shows a confirm dialog. On confirm, callUnreportUserListAPI sends the id and the session
 * token to the server, and on a 200 reply removes that user's row. The adapter keeps the caller's
 * own ArrayList, so clear and addAll change the caller's list too.
 */
package com.cytavio.event.iffestival.Module.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.cytavio.event.iffestival.Main.Dialog.DialogContainAlert;
import com.cytavio.event.iffestival.Module.Interface.CommonItemClickListener;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Model.LikeUserInfo;
import com.cytavio.event.iffestival.Util.CallingApiREST;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;
import com.cytavio.event.iffestival.Util.GlideApp;
import com.cytavio.event.iffestival.Util.GlideRequest;
import com.cytavio.event.iffestival.Util.ImageUtil;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommonItemClickListener {

    /**
     * onItemClick casts this to Activity, so the adapter must be built with an Activity context or
     * a tap throws ClassCastException.
     */
    private Context mContext;
    private ArrayList<LikeUserInfo> mList;

    public ReportUsersAdapter(Context context, ArrayList<LikeUserInfo> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Neither clear nor addAll notifies the RecyclerView, so a caller must refresh the view after
     * using them.
     */
    public void clear() {
        mList.clear();
    }

    public void addAll(ArrayList<LikeUserInfo> list) {
        mList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_like_user, parent, false);

        // The adapter passes itself as the listener, which is how row taps reach onItemClick.
        return new CustomViewHolder(view, ReportUsersAdapter.this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RequestOptions requestOptions = new RequestOptions();
        // If the image fails to load, the profile icon from ChangeEventTheme is shown instead.
        requestOptions.error(ChangeEventTheme.getInstance().changeImageColor(mContext, R.drawable.profile_icon));
        // The image is decoded at 40dp, converted to pixels for this device by
        // ImageUtil.getDPSize.
        requestOptions.override(ImageUtil.getDPSize(mContext, 40), ImageUtil.getDPSize(mContext, 40));
        requestOptions.circleCrop();
        GlideRequest<Drawable> glideRequest = GlideApp
                .with(mContext)
                .setDefaultRequestOptions(requestOptions)
                .load(mList.get(position).getProfile());

        CustomViewHolder customViewHolder = (CustomViewHolder) holder;
        // Glide's into replaces any earlier load on this view, so a recycled row does not keep the
        // previous user's image.
        glideRequest.into(customViewHolder.likeUserProfileImgView);
        customViewHolder.likeUserNameTxtView.setText(mList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onItemClick(final int position) {

        // No dialog is shown once the activity is finishing.
        if (((Activity) mContext).isFinishing()) {
            return;
        }

        // The user is taken at the row tap, so a list changed before the confirm keeps that user.
        final String userId = mList.get(position).getUserId();

        DialogContainAlert dialog = ContainEventsInfo.getInstance()
                .showContainAlertDialog(mContext, mContext.getResources().getString(R.string.report_user_list_check));

        // showContainAlertDialog can return null, and then the tap does nothing.
        if (dialog != null) {

            dialog.setOnClickConfirmListener(new DialogContainAlert.OnClickConfirmListener() {
                @Override
                public void onClickConfirm() {
                    // The confirm uses the id captured at the tap, not a position looked up again
                    // later.
                    callUnreportUserListAPI(userId);
                }
            });
            dialog.setCancelText(mContext.getResources().getString(R.string.cancel));
            dialog.show();
        }
    }

    /**
     * 서버 API 호출 - 신고 해제
     *
     * @param userId
     */
    private void callUnreportUserListAPI(final String userId) {

        // API 호출
        CallingApiREST restCaller = new CallingApiREST<>(mContext);
        // The request carries the user id and the token saved for this context.
        restCaller
                .setCallAPI(CallingApiREST.getRestAPILogService().unreportUser(
                        userId,
                        ContainEventsInfo.getInstance().getToken(mContext)));

        // The call runs without a loading dialog.
        restCaller.setNotUseLoadingDialog();

        restCaller.setOnCallApiRestResultListener(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // 성공
                if (response.code() == 200) {

                    // Removes that user's row wherever it is now, as an earlier response may have
                    // shifted the list. A full refresh then redraws every row.
                    for (int index = 0; index < mList.size(); index++) {
                        if (userId.equals(mList.get(index).getUserId())) {
                            mList.remove(index);
                            break;
                        }
                    }
                    // This runs even when no row matched the id, so the view is redrawn either
                    // way.
                    notifyDataSetChanged();

                    // 네트워크 에러 알린다.
                } else {
                    // Any reply other than 200, including other 2xx codes, shows the server
                    // connection alert and leaves the list as it is.
                    ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A transport failure shows the same alert as a bad status code.
                ContainEventsInfo.getInstance().showAlertDialog(mContext, mContext.getResources().getString(R.string.alert_server_connect));
            }
        });

        // The call starts only after the callback is set, so the reply always has a handler.
        restCaller.execute();
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView likeUserNameTxtView;
        private ImageView likeUserProfileImgView;

        public CustomViewHolder(View itemView, final CommonItemClickListener listener) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row has no current
                    // adapter position, as while the list lays out again; such a tap is ignored.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // The views are looked up once per holder and reused on each bind.
            likeUserProfileImgView = itemView.findViewById(R.id.likeUserProfileImgView);
            likeUserNameTxtView = itemView.findViewById(R.id.likeUserNameTxtView);
        }
    }
}
