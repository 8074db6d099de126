/*
 * Holds one timeline post parsed by Gson, including paging values, like and comment lists, and
 * like state and counts that can be changed locally. It implements Parcelable so a post can be
 * passed between Android components. writeToParcel and the Parcel constructor move fourteen scalar
 * fields in one fixed order. equals compares posts by _id alone.
 */
package com.cytavio.event.iffestival.RestAPI.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TimelineInfo implements Parcelable{

    public String get_id(){
        return _id;
    }

    /**
     * Returns an empty string instead of null when the JSON had no "userId", so callers can
     * compare or display it without a null check.
     */
    public String getUserId(){
        return userId == null ? "" : userId;
    }


    public String getName(){
        return name;
    }

    public String getProfile(){
        return profile;
    }

    public String getThumbUrl(){
        return thumbUrl ;
    }

    public String getImageUrl(){
        return imageUrl ;
    }

    public String getDescription(){
        return description;
    }

    public String getCreateDt() { return createDt ;}

    public int getTotalPage() {
        return totalPage;
    }

    public int getPage(){
        return page;
    }

    public ArrayList<LikeUserInfo> getLikes() { return likes ; }

    public void setLike(boolean isLike){
        this.isLike = isLike ;
    }

    public boolean isLike() {
        return isLike ;
    }

    public ArrayList<CommentsInfo> getComments() {
        return comments;
    }

    public void setLikeCount(int likeCount){
        this.likeCount = likeCount;
    }

    public int getLikeCount(){
        return this.likeCount ;
    }

    public void setCommentCount(int commentCount){
        this.commentCount = commentCount;
    }

    public int getCommentCount(){
        return this.commentCount;
    }

    public boolean isDeletable() { return deletable ; }

    /**
     * Builds a post with only an id and a page set; because equals looks only at _id, such an
     * instance matches any full post with the same id, for example in List.indexOf.
     */
    public TimelineInfo(String id, int page){
        this._id = id;
        this.page = page ;
    }

    @SerializedName("_id")
    private String _id;

    @SerializedName("userId")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("profile")
    private String profile;

    @SerializedName("imageUrl")
    private String imageUrl ;

    @SerializedName("thumbUrl")
    private String thumbUrl ;

    @SerializedName("description")
    private String description;

    @SerializedName("createDt")
    private String createDt;

    @SerializedName("page")
    private int page ;

    @SerializedName("totalPage")
    private int totalPage ;

    @SerializedName("likes")
    private ArrayList<LikeUserInfo> likes ;

    @SerializedName("comments")
    private ArrayList<CommentsInfo> comments ;

    @SerializedName("deletable")
    private boolean deletable ; //삭제권한 여부

    /**
     * These counts are not computed from the likes or comments lists, so they stay 0 until
     * setLikeCount or setCommentCount runs, or until the JSON carries a key with the same name.
     */
    private int likeCount ;
    private int commentCount ;

    @SerializedName("isLike")
    private boolean isLike = false; //좋아요 했는지 안했는지 여부

    /**
     * Reads values in exactly the order writeToParcel writes them, so a new field must go in at
     * the same position in both or every later value is read from the wrong slot. likes and
     * comments are not carried, so a copy read here has them null.
     */
    protected TimelineInfo(Parcel in) {
        _id = in.readString();
        userId = in.readString();
        name = in.readString();
        profile = in.readString();
        imageUrl = in.readString();
        thumbUrl = in.readString();
        description = in.readString();
        createDt = in.readString();
        page = in.readInt();
        totalPage = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        deletable = in.readByte() != 0;
        isLike = in.readByte() != 0;
        likeCount = in.readInt();
        commentCount = in.readInt();
    }

    public static final Creator<TimelineInfo> CREATOR = new Creator<TimelineInfo>() {
        @Override
        public TimelineInfo createFromParcel(Parcel in) {
            return new TimelineInfo(in);
        }

        @Override
        public TimelineInfo[] newArray(int size) {
            return new TimelineInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(profile);
        dest.writeString(imageUrl);
        dest.writeString(thumbUrl);
        dest.writeString(description);
        dest.writeString(createDt);
        dest.writeInt(page);
        dest.writeInt(totalPage);
        dest.writeByte((byte) (deletable ? 1 : 0));
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;

        TimelineInfo fm = (TimelineInfo) obj;

        return this._id.equals(fm.get_id());
    }
}
