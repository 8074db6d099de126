package com.cytavio.event.iffestival.RestAPI.Model;

// A user who liked a post or photo, or a blocked user: the same rows as FavoriteUserInfo
public class LikeUserInfo extends FavoriteUserInfo {
}
