package com.baidu.sapi2.dto;

import com.baidu.sapi2.utils.enums.SocialType;

/** Stand-in for the passport SDK's third-party login parameters (com.baidu.sapi2). */
public class WebSocialLoginDTO {
    public SocialType socialType;
}
