package space.talrinia.duels.utils.menu.task

import space.talrinia.duels.DuelsPlugin

/**
 * Repeating task that starts itself when created: [onRun] runs every [period] ticks after [delay] ticks,
 * off the main thread when [async] is true.
 */
abstract class TaskTicker(delay: Int, period: Int, async: Boolean) {

    var tick: Int = 0
        private set
    private var started = false

    init {
        val scheduler = DuelsPlugin.INSTANCE.foliaScheduler
        if (async) {
            scheduler.async().runAtFixedRate({ _ -> run() }, delay.toLong(), period.toLong())
        } else {
            scheduler.global().runAtFixedRate({ _ -> run() }, delay.toLong(), period.toLong())
        }
    }

    private fun run() {
        if (!started) {
            tick = getStartTick()
            started = true
        }
        onRun()
        when (getTickType()) {
            TickType.COUNT_UP -> tick++
            TickType.COUNT_DOWN -> tick--
            TickType.NONE -> {}
        }
    }

    abstract fun onRun()

    abstract fun getTickType(): TickType

    abstract fun getStartTick(): Int
}
