package com.dortetro.apps.habbittracker.views.tagview1

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortetro.apps.habbittracker.views.tagview.Utils

/*
* Shows tags (specific dates, reminder times) wrapping in rows;
* its children are exactly the views of its tags, in order
* */
class TagView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val tagList = ArrayList<Tag>()
    private var deleteListener: OnTagDeleteListener? = null
    private val spacing = Utils.dp2px(context, 4f).toInt()

    val tags: List<Tag>
        get() = tagList

    fun setOnTagDeleteListener(listener: OnTagDeleteListener) {
        deleteListener = listener
    }

    fun addTag(tag: Tag) {
        tagList.add(tag)
        addView(createTagView(tag))
    }

    private fun createTagView(tag: Tag): View {
        val textView = TextView(context)
        textView.text = if (tag.isDeletable) tag.text + " ×" else tag.text
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize)
        val padding = Utils.dp2px(context, 8f).toInt()
        textView.setPadding(padding, padding / 2, padding, padding / 2)
        val shape = GradientDrawable()
        shape.cornerRadius = Utils.dp2px(context, 12f)
        shape.setColor(0x33888888)
        textView.background = shape
        if (tag.isDeletable) {
            textView.setOnClickListener { removeTag(tag) }
        }
        return textView
    }

    private fun removeTag(tag: Tag) {
        val position = tagList.indexOf(tag)
        if (position < 0) {
            return
        }
        tagList.removeAt(position)
        removeViewAt(position)
        deleteListener?.onTagDeleted(position, tag)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            Int.MAX_VALUE
        } else {
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        }
        val childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var x = 0
        var y = 0
        var rowHeight = 0
        var usedWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            measureChild(child, widthMeasureSpec, childHeightSpec)
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > 0 && x + w > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += w
            usedWidth = maxOf(usedWidth, x)
            x += spacing
            rowHeight = maxOf(rowHeight, h)
        }
        setMeasuredDimension(
            resolveSize(usedWidth + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxRight = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) {
                continue
            }
            val w = child.measuredWidth
            val h = child.measuredHeight
            if (x > paddingLeft && x + w > maxRight) {
                x = paddingLeft
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(x, y, x + w, y + h)
            x += w + spacing
            rowHeight = maxOf(rowHeight, h)
        }
    }
}
