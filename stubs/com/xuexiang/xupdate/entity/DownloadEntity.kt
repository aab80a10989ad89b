// Stand-in for XUpdate's DownloadEntity in this project: what to download and where.
package com.xuexiang.xupdate.entity

class DownloadEntity {
    var downloadUrl: String? = null
    var cacheDir: String? = null
    var isShowNotification: Boolean = true
}
