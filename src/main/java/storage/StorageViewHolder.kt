package storage

import android.content.Context
import android.view.View
import adapter.BaseViewHolder

/** The zero page's storage card holder; it keeps the context the card's storage queries use. */
class StorageViewHolder(val context: Context, view: View) : BaseViewHolder(view)
