/*
 * Creates one profile, arena, queue, match and duel manager when constructed and exposes each
 * through a property. The private setters stop outside code from swapping them, so callers
 * reaching them through this handler share those instances.
 */
package space.talrinia.duels.handlers

import space.talrinia.duels.managers.ArenaManager
import space.talrinia.duels.managers.DuelManager
import space.talrinia.duels.managers.MatchManager
import space.talrinia.duels.managers.ProfileManager
import space.talrinia.duels.managers.QueueManager

class ManagerHandler {

    var profileManager = ProfileManager()
        private set
    var arenaManager = ArenaManager()
        private set
    var queueManager = QueueManager()
        private set
    var matchManager = MatchManager()
        private set
    var duelManager = DuelManager()
        private set

}
