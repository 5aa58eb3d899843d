package com.telriro.korindo.ui.screens.library

import com.telriro.korindo.core.data.local.entity.DownloadEntity

// Default content type: every item gets none.
internal object DownloadDefaultContentType : (DownloadEntity) -> Any? {
    /**
     * A null type puts every item in one shared type, so any row can reuse another's composition.
     */
    override fun invoke(item: DownloadEntity): Any? = null
}
