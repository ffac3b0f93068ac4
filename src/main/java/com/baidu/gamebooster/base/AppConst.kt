/*
 * Holds the web addresses the app opens or shares. Private host prefixes are put into the public
 * page URLs at compile time, and most pages come as a production and a _TEST pair.
 */
package com.baidu.gamebooster.base

object AppConst {

    private const val H5_HOST = "https://main.portal.example"
    private const val H5_HOST_STANDARD = "https://alt.portal.example"
    private const val H5_HOST_2 = "https://www.mirror.example"
    private const val H5_HOST_TEST = "https://test.portal.example"

    const val YUN_DING_QQ_GROUP = "https%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Fk%3DdfJg4uptBoFPhMLvJNOU08wT8QGiQDkg%26authKey%3DhDnCOxEFa3%252FN3nGA0aNfQcgdGmJrM4oYcFvaRoeVQSbEU48voGJsi3IiTgJg5sqm%26noverify%3D0%26group_code%3D563470943"

    /**
     * Built from H5_HOST_2, like H5_YUN_DING_SKILL, so changing that host moves both pages.
     */
    const val H5_SHARE_URL = "$H5_HOST_2/lander/jsq/jsq.htm"
    /**
     * Written out in full over plain http instead of being built from H5_HOST_TEST, so it does not
     * follow changes to that host.
     */
    const val H5_SHARE_URL_TEST = "http://test.portal.example/lander/mobile/jsq/jsq.htm"

    const val H5_SHARE_IMAGE_URL = "https://files.portal.example/booster/android/image/mfjs.jpg"

    const val H5_YUN_DING = "$H5_HOST/h5app/teamfightTacticsAssistant/"
    const val H5_YUN_DING_TEST = "$H5_HOST_TEST/h5app/teamfightTacticsAssistant/"

    const val H5_YUN_DING_SKILL = "$H5_HOST_2/lander/mobile/clouda/assistant.html"
    const val H5_YUN_DING_SKILL_TEST = "http://test.portal.example/lander/mobile/clouda/assistant.html"

}
