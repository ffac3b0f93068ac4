package com.baidu.gamebooster.floatmenu.server

import android.app.Service
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.baidu.ybb.R

class FloatServer : Service() {

    /**
     * 当前ICON是否在移动中
     */
    private var isFloatBallMoving = false

    private var hasAdded = false

    private lateinit var mWindowManager : WindowManager
    private lateinit var mContainer : FrameLayout
    private lateinit var iconBall : ImageView
    private lateinit var iconDelay : TextView
    private lateinit var iconDelayMs : TextView

    private lateinit var delayImg : ImageView
    private lateinit var delay : TextView

    /**
     * 根据当前要求获显示半圆
     */
    private fun showHalfIcon(delay: Long) {
        // Does nothing until hasAdded is true, or while the ball is being moved, so the half icon
        // is chosen only when the ball is at rest.
        if (hasAdded && !isFloatBallMoving) {
            val location = IntArray(2)
            // location[0] is the container's left x on screen, compared with half the display
            // width. For example, a width of 1080 gives 540, so x 539 counts as left and 540 as
            // right.
            mContainer.getLocationOnScreen(location)
            // Buckets: 0 means waiting (gray), 1..80 is green and 81..150 is yellow. Everything
            // else falls to red, including negative values and anything above 150.
            if (delay == 0L) {
                //waiting
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_gray))
                    // FIT_START keeps the left-half image flush with the left edge; the right side
                    // uses FIT_END.
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_gray))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
                // this.delay is the TextView field; the bare name is the Long parameter.
                this.delay.setTextColor(android.graphics.Color.GRAY)
            } else if (1L <= delay && 80L >= delay ) {
                //好
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_green))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_green))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
             this.delay.setTextColor(android.graphics.Color.GREEN)

            } else if (81L <= delay && 150L >= delay) {
                //中
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_yellow))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_yellow))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
              this.delay.setTextColor(android.graphics.Color.YELLOW)
            } else {
                //差
                if (location[0] < mWindowManager.defaultDisplay.width / 2) {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_left_red))
                    iconBall.scaleType = ImageView.ScaleType.FIT_START
                } else {
                    iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_right_red))
                    iconBall.scaleType = ImageView.ScaleType.FIT_END
                }
                delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
              this.delay.setTextColor(android.graphics.Color.RED)
            }
            // The half icon hides the delay text; showAllIcon makes it visible again.
            iconDelay.setVisibility(View.INVISIBLE)
            iconDelayMs.setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Uses the same delay buckets as showHalfIcon, with the full ball image. This method does not
     * check isFloatBallMoving.
     */
    fun showAllIcon(delay: Long) {
        if (!hasAdded) {
            return
        }
        if (delay == 0L) {
            //waiting
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_gray))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_gray))
         this.delay.setTextColor(android.graphics.Color.GRAY)
        } else if (1L <= delay && 80L >= delay) {
            //好
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_green))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_green))
          this.delay.setTextColor(android.graphics.Color.GREEN)

        } else if (81L <= delay && 150L >= delay ) {
            //中
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_yellow))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_yellow))
            this.delay.setTextColor(android.graphics.Color.YELLOW)
        } else {
            //差
            iconBall.setImageDrawable(resources.getDrawable(R.drawable.icon_ball_red))
            delayImg.setImageDrawable(resources.getDrawable(R.drawable.wifi_red))
            this.delay.setTextColor(android.graphics.Color.RED)
        }
        iconDelay.setVisibility(View.VISIBLE)
        iconDelayMs.setVisibility(View.VISIBLE)
    }
}
