package space.talrinia.duels.utils.menu.task

/**
 * How a [TaskTicker] moves its tick counter on each run.
 */
enum class TickType {
    NONE,
    COUNT_UP,
    COUNT_DOWN
}
