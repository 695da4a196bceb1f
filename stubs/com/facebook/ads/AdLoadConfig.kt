// Stand-in for the Audience Network ad SDK's load configs (buildLoadAdConfig().withAdListener(l).build()).
package com.facebook.ads

class AdLoadConfig<L : AdListener> {
    var listener: L? = null
        private set

    fun withAdListener(listener: L) = apply { this.listener = listener }

    fun build() = this
}
