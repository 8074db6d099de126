/*
 * Declares the Retrofit endpoints the app calls: each method maps to one HTTP verb and relative
 * path and returns a Call that the caller must execute or enqueue. Nearly every request carries
 * the session token as a query parameter, while passwords travel in form fields and images as
 * multipart parts. Overloads on the same path differ only in which query parameters they add.
 * Endpoints typed as ResponseBody leave parsing to the caller, and the typed ones are converted by
 * whatever converter the Retrofit instance was built with.
 */
package com.cytavio.event.iffestival.RestAPI.Interface;

import com.cytavio.event.iffestival.Module.Model.CodeInfo;
import com.cytavio.event.iffestival.Module.Model.LuckyDrawInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ADInfo;
import com.cytavio.event.iffestival.RestAPI.Model.AlarmNotiInfo;
import com.cytavio.event.iffestival.RestAPI.Model.CheckVideoList;
import com.cytavio.event.iffestival.RestAPI.Model.ContainAppInfo;
import com.cytavio.event.iffestival.RestAPI.Model.DSMenuInfo;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.RestAPI.Model.EventInfo;
import com.cytavio.event.iffestival.RestAPI.Model.FCMTokenResult;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryInfo;
import com.cytavio.event.iffestival.RestAPI.Model.GalleryListItemInfo;
import com.cytavio.event.iffestival.RestAPI.Model.InfoListInfo;
import com.cytavio.event.iffestival.RestAPI.Model.InquireEventInfo;
import com.cytavio.event.iffestival.RestAPI.Model.LikeUserInfo;
import com.cytavio.event.iffestival.RestAPI.Model.NoticeListInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ParticipantInfo;
import com.cytavio.event.iffestival.RestAPI.Model.RankingInfo;
import com.cytavio.event.iffestival.RestAPI.Model.ScheduleInfo;
import com.cytavio.event.iffestival.RestAPI.Model.SeatList;
import com.cytavio.event.iffestival.RestAPI.Model.TimelineInfo;
import com.cytavio.event.iffestival.RestAPI.Model.UserInfo;
import com.cytavio.event.iffestival.RestAPI.Model.UserProfileInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionList;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizResultInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVQuizSResultInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VOVVoteList;
import com.cytavio.event.iffestival.RestAPI.Model.VideoBuyInfo;
import com.cytavio.event.iffestival.RestAPI.Model.VideoInfo;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestAPIService {

    // /users/guest : 게스트 정보 가져오기
    @POST("users/guest")
    Call<UserInfo> getGuestInfo(
            @Query("uuid") String uuid
    );

    // /codename : 코드 네임 토큰 조회하기
    @GET("codename")
    Call<ResponseBody> getCodeNameToken(
            @Query("token") String token
    );

    // /ads : 광고 정보 가져오기
    @GET("ads/list")
    Call<ArrayList<ADInfo>> getADList(
            @Query("token") String token
    );

    // /ads : 광고 클릭시
    @PUT("ads/click")
    Call<ResponseBody> checkADClicked(
            @Query("adId") String adId,
            @Query("token") String token
    );

    // /ads : 광고 이미지 노출시
    @PUT("ads/expose")
    Call<ResponseBody> checkADExposed(
            @Query("adId") String adId,
            @Query("token") String token
    );

    // /users : 사용자 정보 조회
    @FormUrlEncoded
    @POST("users")
    Call<UserInfo> getUserToken(
            @Query("id") String id,
            @Field("password") String password
    );

    // /users : 사용자 정보 조회
    @FormUrlEncoded
    @POST("users")
    Call<UserInfo> getUserToken(
            @Query("id") String id,
            @Field("password") String password,
            @Query("name") String name
    );

    // /users : SNS 사용자 정보 조회
    @POST("users")
    Call<UserInfo> getUserTokenSNS(
            @Query("snsId") String snsId,
            @Query("type") String type
    );

    // /users : SNS 사용자 정보 조회
    @POST("users")
    Call<UserInfo> getUserTokenSNS(
            @Query("snsId") String snsId,
            @Query("type") String type,
            @Query("id") String id
    );

    // /users : SNS 사용자 정보 조회
    @POST("users")
    Call<UserInfo> getUserTokenSNS(
            @Query("snsId") String snsId,
            @Query("type") String type,
            @Query("name") String name,
            @Query("id") String id
    );

    // /dStrings/list : 이벤트 DS 문구 가져오기
    @GET("dStrings/list")
    Call<ArrayList<DStringInfo>> getDString(
            @Query("token") String token
    );

    // /dStrings/list : 이벤트 DS 문구 가져오기
    @GET("dStrings/list")
    Call<ArrayList<DStringInfo>> getDString(
            @Query("token") String token,
            @Query("lang") String lang
    );

    // /dStrings/menu : 이벤트 DS 메뉴 가져오기
    @GET("dStrings/menu")
    Call<ArrayList<DSMenuInfo>> getDSMenu(
            @Query("token") String token
    );

    // /dStrings/menu : 이벤트 DS 메뉴 가져오기
    @GET("dStrings/menu")
    Call<ArrayList<DSMenuInfo>> getDSMenu(
            @Query("token") String token,
            @Query("lang") String lang
    );

    //	/events/list 행사 전체 리스트 조회하기
    @GET("events/list")
    Call<ArrayList<InquireEventInfo>> getEventList(
            @Query("token") String token
    );

    ///users/profile : 사용자 프로필 정보
    @GET("users/profile")
    Call<UserProfileInfo> getUserProfile(
            @Query("token") String token
    );

    // PUT : /users/profile : 사용자 프로필 수정/변경
    @PUT("users/profile")
    Call<ResponseBody> modifyProfileInfo(
            @Query("token") String token,

            @Query("userName") String userName,          // 사용자 이름
            @Query("company") String company,            // 회사명
            @Query("position") String position,          // 직책
            @Query("phone") String phone,                // 핸드폰번호
            @Query("kakao") String kakao,                // 카카오 아이디

            @Query("intro") String intro,
            @Query("birthDate") String birthDate,        //생년월일
            @Query("gender") String gender,              //성별
            @Query("age") String age,                    //연령대
            @Query("address") String address,            //주소지

            @Query("division") String division,          //부서명
            @Query("organization") String organization,  //조직명
            @Query("rank") String rank,                  //  직급(직책)
            @Query("nationality") String nationality,    //국가명
            @Query("instagram") String instagram,        //인스타그램 ID

            @Query("facebook") String facebook,          // 페이스북 ID
            @Query("district") String district,          //지역-시도명
            @Query("region") String region               //지역-지역구
    );

    // PUT : /users/profile : 사용자 프로필 수정/변경(multipart)
    @Multipart
    @PUT("users/profile")
    Call<ResponseBody> modifyProfileInfo(
            @Query("token") String token,

            @Query("userName") String userName,          // 사용자 이름
            @Query("company") String company,            // 회사명
            @Query("position") String position,          // 직책
            @Query("phone") String phone,                // 핸드폰번호
            @Query("kakao") String kakao,                // 카카오 아이디

            @Query("intro") String intro,
            @Query("birthDate") String birthDate,        //생년월일
            @Query("gender") String gender,              //성별
            @Query("age") String age,                    //연령대
            @Query("address") String address,            //주소지

            @Query("division") String division,          //부서명
            @Query("organization") String organization,  //조직명
            @Query("rank") String rank,                  //  직급(직책)
            @Query("nationality") String nationality,    //국가명
            @Query("instagram") String instagram,        //인스타그램 ID

            @Query("facebook") String facebook,          // 페이스북 ID
            @Query("district") String district,          //지역-시도명
            @Query("region") String region,              //지역-지역구

            @Part MultipartBody.Part profileImage,
            @Part("folder") RequestBody folder,
            @Part("name") RequestBody name
    );

    // /quizzes : 퀴즈 정보 가져오기
    @GET("quizzes")
    Call<VOVQuizInfo> getQuizInfo(
            @Query("token") String token,
            @Query("quizId") String quizId
    );

    // /quizzes/result : 퀴즈 결과 정보 가져오기
    @GET("quizzes/result")
    Call<VOVQuizResultInfo> getQuizResult(
            @Query("token") String token,
            @Query("quizId") String quizId
    );

    // /quizzes : 퀴즈 답안 보내기
    @POST("quizzes")
    Call<ResponseBody> sendQuizAnswer(
            @Query("token") String token,
            @Query("quizId") String quizId,
            @Query("choiceId") String choiceId
    );

    // /quizzes/session/result : 세션별 퀴즈 결과 가져오기
    @GET("quizzes/session/result")
    Call<VOVQuizSResultInfo> getQuizSessionResult(
            @Query("token") String token,
            @Query("sessionId") String sessionId
    );

    // /events/parse : 이벤트 정보 파싱 요청
    @GET("events/parse")
    Call<EventInfo> parseEvent(
            @Query("token") String token,
            @Query("eventId") String eventId,
            @Query("point") String point
    );

    // GET : /schedules : 세션 스케쥴 정보 가져오기
    @GET("schedules")
    Call<ArrayList<ScheduleInfo>> getScheduleList(
            @Query("token") String token
    );

    // GET : /schedules : 세션 스케쥴 정보 가져오기
    @GET("schedules")
    Call<ArrayList<ScheduleInfo>> getScheduleList(
            @Query("token") String token,
            @Query("type") String type,
            @Query("") int option
    );

    // GET : /schedules : 세션(지역 매칭) 정보 가져오기
    @GET("schedules")
    Call<ArrayList<ScheduleInfo>> getScheduleList(
            @Query("token") String token,
            @Query("location") String location
    );

    // GET : /schedules : 세션(지역+타입 매칭) 정보 가져오기
    @GET("schedules")
    Call<ArrayList<ScheduleInfo>> getScheduleList(
            @Query("token") String token,
            @Query("location") String location,
            @Query("type") String type
    );

    // GET : /schedules/mine : 내 스케쥴 정보 가져오기
    @GET("schedules/mine")
    Call<ArrayList<ScheduleInfo>> getMyScheduleList(
            @Query("token") String token
    );

    // GET : /schedules/mine : 세션 스케쥴 정보 가져오기
    @GET("schedules/mine")
    Call<ArrayList<ScheduleInfo>> getMyScheduleList(
            @Query("token") String token,
            @Query("type") String type,
            @Query("") int option
    );

    // GET : /schedules/mine : 세션(지역 매칭) 정보 가져오기
    @GET("schedules/mine")
    Call<ArrayList<ScheduleInfo>> getMyScheduleList(
            @Query("token") String token,
            @Query("location") String location
    );

    // GET : /schedules/mine : 세션(지역+타입 매칭) 정보 가져오기
    @GET("schedules/mine")
    Call<ArrayList<ScheduleInfo>> getMyScheduleList(
            @Query("token") String token,
            @Query("location") String location,
            @Query("type") String type
    );

    // PUT : /schedules/mine/{scheduleId} : 내 스케줄에 추가/삭제
    @PUT("schedules/mine/{scheduleId}")
    Call<ResponseBody> addDelMySchedule(
            @Path("scheduleId") String scheduleId,
            @Query("token") String token
    );

    // GET : /artists/fav : 유형별 내 즐겨찾기 연사 목록 가져오기
    @GET("artists/fav")
    Call<ArrayList<InfoListInfo>> getMySpeakerList(
            @Query("token") String token,
            @Query("type") String type
    );

    // GET : /artists : 유형별 연사 목록 가져오기
    @GET("artists")
    Call<ArrayList<InfoListInfo>> getSpeakerList(
            @Query("token") String token,
            @Query("type") String type
    );

    // PUT : /artists/fav/{artistId} : 내 즐겨찾기 할당
    @PUT("artists/fav/{artistId}")
    Call<ResponseBody> addMySpeaker(
            @Path("artistId") String artistId,
            @Query("token") String token
    );

    // GET : /artists/{artistId} : 연사 정보 가져오기
    @GET("artists/{artistId}")
    Call<InfoListInfo> getSpeaker(
            @Path("artistId") String artistId,
            @Query("token") String token
    );

    // GET : /users/rank : 랭킹 정보 가져오기
    @GET("users/rank")
    Call<RankingInfo> getRankingList(
            @Query("token") String token
    );

    // put : /notifications : 푸쉬노티 항목 정보 읽음 처리
    @PUT("notifications")
    Call<ResponseBody> checkAlarmNoti(
            @Query("token") String token,
            @Query("notiId") String notiId
    );


    // PUT : /notifications/allclear : 푸쉬노티 항목 정보 전체 읽음 처리
    @PUT("notifications/allclear")
    Call<ResponseBody> allClearNoti(
            @Query("token") String token
    );


    // GET : /codes/{code} : secured 한 코드 검사 및 정보 출력 요청
    @GET("codes/{code}")
    Call<ResponseBody> confirmSecuredCode(
            @Path("code") String code,
            @Query("token") String token
    );

    // GET : /codes/{code} : 코드 검사 및 정보 출력 요청
    @GET("codes/{code}")
    Call<CodeInfo> getCodeInfo(
            @Path("code") String code,
            @Query("token") String token
    );

    // POST : /timelines : 사용자 이미지와 콘텐츠 입력
    @Multipart
    @POST("timelines")
    Call<ResponseBody> uploadTimelinePhoto(
            @Query("token") String token,
            @Query("description") String description,

            @Part MultipartBody.Part photo,
            @Part("folder") RequestBody folder,
            @Part("name") RequestBody name
    );

    // GET : /timelines/id : 사용자 특정 id의 타임라인 가져오기
    @GET("timelines/{timelineId}")
    Call<TimelineInfo> getTimeline(
            @Path("timelineId") String timelineId,
            @Query("token") String token
    );

    // GET : /timelines/list/{perPage}/{page} :사용자 타임라인 가져오기(페이징 고려)
    @GET("timelines/list/{perPage}/{page}")
    Call<ArrayList<TimelineInfo>> getTimelineList(
            @Path("perPage") int perPage,
            @Path("page") int page,
            @Query("token") String token
    );

    // DEL : /timelines/{timelineId} : timeline의 특정 타임라인 삭제
    @DELETE("timelines/{timelineId}")
    Call<ResponseBody> deleteTimeline(
            @Path("timelineId") String timelineId,
            @Query("token") String token
    );

    // PUT : /timelines/report/id : timeline의 특정 타임라인 신고(blind)
    @PUT("timelines/report/{timelineId}")
    Call<ResponseBody> reportTimeline(
            @Path("timelineId") String timelineId,
            @Query("token") String token,
            @Query("reason") String reason
    );

    // DEL : /timelines/report/id : timeline의 특정 타임라인 신고 취소
    @DELETE("timelines/report/{timelineId}")
    Call<ResponseBody> unreportTimeline(
            @Path("timelineId") String timelineId,
            @Query("token") String token
    );

    // POST : /timelines/reply : 타임라인 사용자 특정id 코멘트달기
    @POST("timelines/reply")
    Call<ResponseBody> sendTimelineComment(
            @Query("timelineId") String timelineId,
            @Query("content") String content,
            @Query("token") String token
    );

    // DEL : /timelines/reply/{replyId} : timeline의 특정 타임라인 특정 코멘트 삭제
    @DELETE("timelines/reply/{replyId}")
    Call<ResponseBody> deleteTimelineComment(
            @Path("replyId") String replyId,
            @Query("timelineId") String timelineId,
            @Query("token") String token
    );

    // PUT : /timelines/report/comment/{commentId} : timeline의 특정 타임라인 코멘트 신고
    @PUT("timelines/report/comment/{commentId}")
    Call<ResponseBody> reportTimelineComment(
            @Path("commentId") String commentId,
            @Query("token") String token,
            @Query("reason") String reason
    );

    // PUT : /timelines/like/{timelineId} : 특정 타임라인 좋아요/unlike
    @PUT("timelines/like/{timelineId}")
    Call<ResponseBody> likeUnlikeTimeline(
            @Path("timelineId") String timelineId,
            @Query("token") String token
    );

    // GET : /galleries/list/{perPage}/{page} : 사용자 특정 참가 오브젝트로 갤러리 가져오기(페이징 고려)
    @GET("galleries/list/{perPage}/{page}")
    Call<ArrayList<GalleryInfo>> getGalleryForEvent(
            @Path("perPage") int perPage,
            @Path("page") int page,
            @Query("token") String token
    );

    // GET : /galleries/list/{galleryId}/{perPage}/{page} : 특정 갤러리의 사진 가져오기(페이징 고려)
    @GET("galleries/list/{galleryId}/{perPage}/{page}")
    Call<ArrayList<GalleryInfo>> getGalleryForGallery(
            @Path("galleryId") String galleryId,
            @Path("perPage") int perPage,
            @Path("page") int page,
            @Query("token") String token
    );

    // POST : /photos : 사용자 이미지와 콘텐츠 입력
    @Multipart
    @POST("photos")
    Call<ResponseBody> uploadPhoto(
            @Query("token") String token,

            @Part MultipartBody.Part photo,
            @Part("folder") RequestBody folder,
            @Part("name") RequestBody name);

    // GET : /galleries/id : 사용자 특정 갤러리 사진 정보 가져오기
    @GET("galleries/{photoId}")
    Call<GalleryInfo> getGalleryInfo(
            @Path("photoId") String photoId,
            @Query("token") String token
    );

    // PUT : /galleries/like/{photoId} : 특정 갤러리 좋아요/unlike
    @PUT("galleries/like/{photoId}")
    Call<ResponseBody> likeUnlikeGallery(
            @Path("photoId") String photoId,
            @Query("token") String token
    );

    // DEL : /galleries/reply/{replyId} : 갤러리 사진의 특정 코멘트 삭제
    @DELETE("galleries/reply/{replyId}")
    Call<ResponseBody> deleteGalleryComment(
            @Path("replyId") String replyId,
            @Query("photoId") String photoId,
            @Query("token") String token
    );

    // Get : /galleries : 사용자 참여 이벤트 장소 카테고리 리스트 정보 가져오기
    @GET("galleries")
    Call<ArrayList<GalleryListItemInfo>> getGalleryListForEvent(
            @Query("token") String token
    );

    // POST : /galleries/reply : 사용자 이미지 아이디 와 콘텐츠 입력
    @POST("galleries/reply")
    Call<ResponseBody> sendGalleryComment(
            @Query("token") String token,
            @Query("photoId") String photoId,
            @Query("content") String content
    );


    // POST : /votes/{voteId} : 서술형 답변 전달하기
    @POST("votes/{voteId}")
    Call<ResponseBody> sendVoteEssayQuestion(
            @Path("voteId") String voteId,
            @Query("token") String token,
            @Query("text") String text
    );

    // POST : /votes/{voteId} : 투표 선택값 전달하기
    @POST("votes/{voteId}")
    Call<ResponseBody> choiceVote(
            @Path("voteId") String voteId,
            @Query("token") String token,
            @Query("order") int order
    );

    // GET : /votes/{voteId} : 투표 정보 가져오기
    @GET("votes/{voteId}")
    Call<VOVVoteList> getVoteList(
            @Path("voteId") String voteId,
            @Query("token") String token
    );

    // POST : /messages : 메시지 전송
    @POST("messages")
    Call<ResponseBody> sendMessage(
            @Query("token") String token,
            @Query("text") String text
    );

    // POST : /users/cytavio : 기본계정 회원가입 요청
    @FormUrlEncoded
    @POST("users/cytavio")
    Call<UserInfo> signupBasicUser(
            @Query("packageName") String packageName,
            @Query("email") String email,
            @Field("password") String password
    );

    // POST : /users/sns : SNS 회원가입 요청
    @POST("users/sns")
    Call<UserInfo> signupSNSAccount(
            @Query("packageName") String packageName,
            @Query("snsId") String snsId,
            @Query("type") String type
    );

    // POST : /users/forgot : 비밀번호 찾기
    @POST("users/forgot")
    Call<ResponseBody> findPassword(
            @Query("email") String email
    );

    // PUT : /users/reset/{id} : 비밀번호 변경
    @FormUrlEncoded
    @PUT("users/reset/{id}")
    Call<ResponseBody> changePassword(
            @Path("id") String id,
            @Field("password") String password
    );

    // PUT : /users/block/{userId} : 특정 유저 아이디 신고(Blockuser) 처리
    @PUT("users/block/{userId}")
    Call<ResponseBody> reportUser(
            @Path("userId") String userId,
            @Query("token") String token
    );

    // DEL : /users/block/{userId} : 특정 유저 아이디 신고(Blockuser) 취소 처리(unreport)
    @DELETE("users/block/{userId}")
    Call<ResponseBody> unreportUser(
            @Path("userId") String userId,
            @Query("token") String token
    );

    // Get : /users/block : 모든 특정 유저 신고 리스트 내역을  가져오기
    @GET("users/block")
    Call<ArrayList<LikeUserInfo>> getReportedUserList(
            @Query("token") String token
    );

    // GET : /users/list : 참가자 리스트 전체 가져오기
    @GET("users/list")
    Call<ArrayList<ParticipantInfo>> getParticipantList(
            @Query("token") String token
    );

    // POST : /users/cytavio/{email}/login : 로그인 요청 cytavio user
    @FormUrlEncoded
    @POST("users/cytavio/{email}/login")
    Call<UserInfo> login(
            @Path("email") String email,
            @Query("packageName") String packageName,
            @Field("password") String password
    );

    // POST : /users/sns/{snsId}/login : 로그인 요청 SNS 로그인
    @POST("users/sns/{snsId}/login")
    Call<UserInfo> snsLogin(
            @Path("snsId") String snsId,
            @Query("type") String type,
            @Query("packageName") String packageName
    );

    // PUT : /users/cytavio : CYTAVIO 기본계정 회원정보 변경
    @FormUrlEncoded
    @PUT("users/cytavio")
    Call<UserInfo> changeBasicUser(
            @Query("token") String token,
            @Query("email") String email,
            @Field("password") String password
    );

    // PUT : /users/sns : SNS 계정 회원정보 변경
    @PUT("users/sns")
    Call<UserInfo> changeSNSAccount(
            @Query("token") String token,
            @Query("snsId") String snsId,
            @Query("type") String type
    );

    // PUT : users/pushToken : FCM 토큰을 cytavio 서버에 전송
    @PUT("users/pushToken")
    Call<FCMTokenResult> registerFCMToken(
            @Query("token") String token,
            @Query("mobileType") String mobileType,
            @Query("mobileToken") String mobileToken
    );

    // GET : /videos : 영상 목록 가져오기
    @GET("videos")
    Call<ArrayList<VideoInfo>> getVideosList(
            @Query("token") String token
    );

    // GET : /videos : 영상 목록 가져오기(필터 적용)
    @GET("videos")
    Call<ArrayList<VideoInfo>> getVideosList(
            @Query("token") String token,
            @Query("filters") String filters
    );

    // GET : /video-buys : 사용자 구매목록 조회하기
    @GET("video-buys")
    Call<ArrayList<CheckVideoList>> getVideoBuyList(
            @Query("token") String token
    );

    // POST : /video-buys : 사용자 무료 영상 구매 신청하기
    @POST("video-buys")
    Call<VideoBuyInfo> buyVideo(
            @Query("token") String token,
            @Query("videoId") String videoId
    );

    // POST : /video-buys : 사용자 유료 영상 구매 신청하기
    @POST("video-buys")
    Call<VideoBuyInfo> buyVideo(
            @Query("token") String token,
            @Query("videoId") String videoId,
            @Query("price") String price
    );

    // GET : /common-notices : 공지사항 목록 가져오기
    @GET("common-notices")
    Call<ArrayList<NoticeListInfo>> getNoticeList(
            @Query("token") String token
    );

    // GET : /events : 패키지명으로 이벤트 앱 정보 가져오기
    @GET("events")
    Call<ContainAppInfo> getCytavioAppInfo(
            @Query("packageName") String packageName,
            @Query("token") String token
    );

    // GET : /notifications : 알람 리스트 수신 받기
    @GET("notifications")
    Call<ArrayList<AlarmNotiInfo>> getAlarmNotis(
            @Query("token") String token
    );

    // GET : /users/myqrcode : 내 QR 코드 가져오기
    @GET("users/myqrcode")
    Call<ResponseBody> getMyQRCode(
            @Query("token") String token
    );

    // GET : /users/luckyDraw : 당첨번호 조회하기
    @GET("users/luckyDraw")
    Call<LuckyDrawInfo> getLuckyDrawNumber(
            @Query("token") String token
    );

    // POST : /stamps/check : 스탬프 확인
    @POST("stamps/check")
    Call<ResponseBody> checkStamp(
            @Query("token") String token,
            @Query("stampId") String stampId,
            @Query("dump") int dump
    );

    // POST : /stamps/check : 코드로 스탬프 확인
    @POST("stamps/check")
    Call<ResponseBody> checkStamp(
            @Query("token") String token,
            @Query("code") String code
    );

    // PUT : /artists/rating : 연사 별점 등록
    @PUT("artists/rating")
    Call<InfoListInfo> addStarRating(
            @Query("token") String token,
            @Query("artistId") String artistId,
            @Query("rating") int rating
    );

    // GET : /card-sections : 행사장 섹션 정보 가져오기
    @GET("card-sections")
    Call<ArrayList<VOVCardSectionList>> getCardSectionList(
            @Query("token") String token
    );

    // GET : /card-sections/seats : 좌석 목록 가져오기
    @GET("card-sections/seats")
    Call<SeatList> getSeatList(
            @Query("token") String token
    );

    // GET : /card-sections/{cardSectionId} : 섹션 정보 가져오기
    @GET("card-sections/{cardSectionId}")
    Call<VOVCardSectionInfo> getCardSectionInfo(
            @Path("cardSectionId") String cardSectionId,
            @Query("token") String token
    );

    // GET : /card-sections/{cardSectionId} : 좌석별 섹션 정보 가져오기
    @GET("card-sections/{cardSectionId}")
    Call<VOVCardSectionInfo> getCardSectionInfo(
            @Path("cardSectionId") String cardSectionId,
            @Query("seat") String seat,
            @Query("token") String token
    );
}
