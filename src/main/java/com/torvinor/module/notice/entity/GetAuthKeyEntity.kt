package com.torvinor.module.notice.entity

/** An auth key that the notice pages use, as the server gives it. */
class GetAuthKeyEntity {
    var authkey: String = ""
    var authkey_ver: Int = 1
    var sign_type: Int = 2
}
