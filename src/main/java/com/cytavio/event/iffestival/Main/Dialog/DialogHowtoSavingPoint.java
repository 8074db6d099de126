/*
 * Explains how many points each timeline action earns, using the point-rule JSON that
 * ContainEventsInfo returns. onCreate first attaches an empty HowToSavingPointListAdapter and then
 * parses the rule string with Gson. It adds one PointInfo per known key, always in this order:
 * upload, like, comment, like received, comment received. Keys missing from the JSON are skipped,
 * so the list may be shorter or empty. The cancel overrides force false, so only the confirm view
 * dismisses it.
 */
package com.cytavio.event.iffestival.Main.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cytavio.event.iffestival.Module.Adapter.HowToSavingPointListAdapter;
import com.cytavio.event.iffestival.Module.Model.PointInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import java.util.ArrayList;

public class DialogHowtoSavingPoint extends Dialog {

    public DialogHowtoSavingPoint(@NonNull Context context){
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own rounded or custom frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.dialog_how_to_saving_point);

        ListView list_view = findViewById(R.id.pointDialogListView);
        HowToSavingPointListAdapter adapter = new HowToSavingPointListAdapter(getContext(), new ArrayList<PointInfo>());
        // Removing the divider means rows are separated only by their own layout.
        list_view.setDivider(null);
        list_view.setAdapter(adapter);

        String pointRule = ContainEventsInfo.getInstance().getPointRuleList(getContext());
        // A null or empty rule string skips parsing entirely, and the dialog then shows an empty
        // list with only the confirm button.
        if (pointRule != null && !"".equals(pointRule)){
            // The rule string must be a JSON object. The parser throws JsonSyntaxException on
            // malformed text, and the cast throws ClassCastException if the top level is an array
            // or primitive.
            JsonObject obj = (JsonObject) new JsonParser().parse(pointRule);
            if (obj != null && obj.has("timelineUpload")){
                PointInfo info = new PointInfo();
                // getAsString accepts both numbers and strings, so {"timelineUpload":10} gives a
                // row "+10" with the upload description.
                info.setNum("+" + obj.get("timelineUpload").getAsString());
                info.setDesc(getContext().getResources().getString(R.string.ranking_how_timeline_upload));
                adapter.add(info);
            }

            if (obj != null && obj.has("timelineLike")){
                PointInfo info = new PointInfo();
                info.setNum("+" + obj.get("timelineLike").getAsString());
                info.setDesc(getContext().getResources().getString(R.string.ranking_how_like));
                adapter.add(info);
            }

            if (obj != null && obj.has("timelineComment")){
                PointInfo info = new PointInfo();
                info.setNum("+" + obj.get("timelineComment").getAsString());
                info.setDesc(getContext().getResources().getString(R.string.ranking_how_comment));
                adapter.add(info);
            }

            if (obj != null && obj.has("timelineGetLike")){
                PointInfo info = new PointInfo();
                info.setNum("+" + obj.get("timelineGetLike").getAsString());
                info.setDesc(getContext().getResources().getString(R.string.ranking_how_like_my));
                adapter.add(info);
            }

            if (obj != null && obj.has("timelineGetComment")){
                PointInfo info = new PointInfo();
                info.setNum("+" + obj.get("timelineGetComment").getAsString());
                info.setDesc(getContext().getResources().getString(R.string.ranking_how_comment_my));
                adapter.add(info);
            }
            // Rows were appended with add, and this refreshes the list once after all five keys
            // are checked.
            adapter.notifyDataSetChanged();
        }

        // The confirm view is the only way to close this dialog, because back and outside touches
        // are disabled below.
        findViewById(R.id.pointDialogConfirmView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(false);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }
}
