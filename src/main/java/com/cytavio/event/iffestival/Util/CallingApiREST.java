/*
 * Wraps a Retrofit call in an AsyncTask. The constructor builds a loading dialog that cannot be
 * cancelled, and callers then set the call and its Callback. onPreExecute shows the dialog, and
 * doInBackground only enqueues the call, so Retrofit runs it asynchronously and reports to the
 * Callback. The dialog is never dismissed here; callers must use dismissLoadingDialog. The static
 * getters build a RestAPIService from RetrofitUtil's two Retrofit instances.
 */
package com.cytavio.event.iffestival.Util;

import android.content.Context;
import android.os.AsyncTask;

import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Interface.RestAPIService;

import retrofit2.Call;
import retrofit2.Callback;

public class CallingApiREST<T> extends AsyncTask {
    private Call<T> mCall;
    private Context mContext;
    private LoadingProgressDialog loadingDialog;
    private Callback<T> onCallApiRestResultListener;
    private boolean isUsedLoadingDialog;

    @Override
    protected Object doInBackground(Object[] objects) {
        return enqueueCall(objects);
    }

    public static  RestAPIService getRestAPILogService()
    {
        return RetrofitUtil.getLogRetrofit().create(RestAPIService.class);

    }

    public static RestAPIService getRestAPIService()
    {
        return RetrofitUtil.getRetrofit().create(RestAPIService.class);
    }

    public CallingApiREST(Context mContext) {
        this.mContext = mContext;
        isUsedLoadingDialog = true;
        loadingDialog= new LoadingProgressDialog(mContext);
        loadingDialog.setLoadingText(mContext.getResources().getString(R.string.wait));
        loadingDialog.setCancelable(false);
    }

    /**
     * Set this before execute(). enqueueCall catches and ignores any exception, including one from
     * a null call, and in that case the Callback is never invoked.
     */
    public void setCallAPI(Call mCall) {
        this.mCall = mCall;
    }

    public void setOnCallApiRestResultListener(Callback mCallBack) {
        this.onCallApiRestResultListener = mCallBack;
    }

    /**
     * Call this before execute(). A null dialog makes onPreExecute and dismissLoadingDialog skip
     * it.
     */
    public  void setNotUseLoadingDialog()
    {
        isUsedLoadingDialog = false;
        loadingDialog = null;
    }

    public void dismissLoadingDialog()
    {
        try{
            if(loadingDialog != null && isUsedLoadingDialog)
                loadingDialog.dismiss();
        }catch (Exception ex)
        {

        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try{
            if (loadingDialog != null && isUsedLoadingDialog)
                loadingDialog.show();

        }catch (Exception ex)
        {

        }

    }

    protected Void enqueueCall(Object... params) {
        try {
            mCall.enqueue(onCallApiRestResultListener);
        }catch (Exception ex)
        {

        }
        return null;
    }
}
