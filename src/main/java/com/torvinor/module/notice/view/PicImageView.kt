package com.torvinor.module.notice.view

import android.content.Context
import android.widget.ImageView

/** Image view of picture notices. */
internal class PicImageView(context: Context) : ImageView(context)
