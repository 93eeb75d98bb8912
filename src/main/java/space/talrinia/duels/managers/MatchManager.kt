/*
 * Manages one-on-one duels held in a concurrent map keyed by match id, from arena preparation
 * through a per-second time limit, a result, and a looting period that ends by freeing the arena.
 * createMatch registers a match in COUNTDOWN. When the arena manager's future reports success, the
 * match moves to FIGHTING and a repeating timer starts; on failure the registration is undone and
 * both players go back to the queue. A match can end through setWinner, the timer, an accepted
 * draw or a player leaving. Each of these sets ENDED, and the results that award loot give a
 * countdown to the winner (or to both players after a draw) whose last run frees the arena and
 * removes the match. Profiles change along the way: win and loss counts, streaks, and state moving
 * between LOOTING and FREE, while a second map holds at most one pending draw request per match.
 */
package space.talrinia.duels.managers

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.Sound
import org.bukkit.entity.Player
import org.bukkit.potion.PotionEffect
import org.bukkit.potion.PotionEffectType
import space.talrinia.duels.DuelsPlugin
import space.talrinia.duels.data.arena.Arena
import space.talrinia.duels.data.match.DrawRequest
import space.talrinia.duels.data.match.Match
import space.talrinia.duels.data.match.MatchState
import space.talrinia.duels.data.profile.ProfileState
import space.talrinia.duels.utils.CC
import space.talrinia.duels.utils.LocationUtils

class MatchManager {

    /**
     * lootTime below reads the configuration while the manager is being constructed, so this lazy
     * value is resolved at construction time and DuelsPlugin.INSTANCE must already be set by then.
     */
    private val plugin: DuelsPlugin by lazy { DuelsPlugin.INSTANCE }
    /**
     * A match stays here through its loot period and is removed only when its arena is freed, so
     * getMatchByPlayer still finds ENDED matches while players loot.
     */
    private val matches = ConcurrentHashMap<UUID, Match>()
    /**
     * Loot duration in seconds, read once at construction with a default of 60. Each loot task
     * shows lootTime down to 1, one value per 20-tick run, and finishes on the next run; with 60
     * that is the 61st run, about 60 seconds after the task starts.
     */
    private val lootTime = plugin.mainConfig.config.getInt("SETTINGS.LOOT-TIME", 60)
    /**
     * Keyed by match id, so a match can hold only one pending request. Entries leave through
     * acceptance, the 300-tick expiry, or removePlayerFromMatch.
     */
    private val drawRequests = ConcurrentHashMap<UUID, DrawRequest>()

    /**
     * timeLimit is in minutes. The match is registered before the arena is ready, so from this
     * point getMatchByPlayer finds both players in a COUNTDOWN match.
     */
    fun createMatch(playerA: Player, playerB: Player, arena: Arena, timeLimit: Int) {
        val matchId = UUID.randomUUID()
        // timeLimit * 60 converts minutes to the seconds the timer counts down; for example, 3
        // becomes 180.
        val match = Match(matchId, playerA.uniqueId, playerB.uniqueId, arena.name, System.currentTimeMillis(), null, null, MatchState.COUNTDOWN, timeLimit * 60)
        matches[matchId] = match

        // Everything in this block runs only when the preparation future completes, and until then
        // the match remains in COUNTDOWN.
        plugin.managerHandler.arenaManager.prepareArenaForMatch(arena.name).thenAccept { success ->
            if (!success) {
                val errorMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_CREATION_ERROR")!!
                playerA.sendMessage(CC.translate(errorMessage))
                playerB.sendMessage(CC.translate(errorMessage))
                // The match is removed before both players are queued again, so neither is still
                // listed in a match when re-added.
                matches.remove(matchId)
                plugin.managerHandler.arenaManager.freeArena(arena.name)
                plugin.managerHandler.queueManager.addPlayer(playerA)
                plugin.managerHandler.queueManager.addPlayer(playerB)
                return@thenAccept
            }

            // The state is set before the timer is scheduled. Each run of the timer checks for
            // FIGHTING and cancels itself once any other ending has changed the state.
            match.state = MatchState.FIGHTING

            // Resistance at amplifier 255 for 40 ticks (two seconds) covers the teleport into the
            // arena. The two false flags turn off ambient and particle display.
            val immunityEffect = PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 40, 255, false, false)
            playerA.addPotionEffect(immunityEffect)
            playerB.addPotionEffect(immunityEffect)

            playerA.teleportAsync(arena.spawnA)
            playerB.teleportAsync(arena.spawnB)

            // Both profiles must exist; a missing one throws here, after the teleports have
            // already been issued.
            val profileA = plugin.managerHandler.profileManager.getProfile(playerA.uniqueId)!!
            val profileB = plugin.managerHandler.profileManager.getProfile(playerB.uniqueId)!!

            // Each player is shown the opponent's rate, not their own. For example, 3 wins and 1
            // loss gives "75.00%".
            val aWinRate = calculateWinRate(profileA.wins, profileA.losses)
            val bWinRate = calculateWinRate(profileB.wins, profileB.losses)

            // The winrate template is filled with format(name, rate), so it must contain two
            // placeholders that take the opponent's name and then the rate string.
            val opponentWinrateMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_OPPONENT_WINRATE")!!
            val titleMain = plugin.mainConfig.config.getString("MESSAGES.MATCH_TITLE_MAIN")!!
            val titleSubtitle = plugin.mainConfig.config.getString("MESSAGES.MATCH_TITLE_SUBTITLE")!!
            // The fallback name is used only when the key is missing. A configured value that is
            // not a Sound constant makes valueOf throw.
            val startedSound = Sound.valueOf(plugin.mainConfig.config.getString("SOUNDS.DUEL-STARTED") ?: "BLOCK_BEACON_POWER_SELECT")

            playerA.sendActionBar(CC.translate(opponentWinrateMessage.format(playerB.name, bWinRate)))
            // Title timings are in ticks: half a second fade-in, five seconds shown and half a
            // second fade-out.
            playerA.sendTitle(CC.translate(titleMain), CC.translate(titleSubtitle), 10, 100, 10)

            playerB.sendActionBar(CC.translate(opponentWinrateMessage.format(playerA.name, aWinRate)))
            playerB.sendTitle(CC.translate(titleMain), CC.translate(titleSubtitle), 10, 100, 10)

            // The start sound plays one tick after the title is sent.
            plugin.foliaScheduler.global().runDelayed({ _ ->
                playerA.playSound(playerA, startedSound, 1.0f, 1.0f)
                playerB.playSound(playerB, startedSound, 1.0f, 1.0f)
            }, 1L)

            // A local counter captured and decremented by the timer lambda; match.timeLimit itself
            // is never changed.
            var secondsRemaining = match.timeLimit

            // The first run comes 20 ticks after scheduling and later runs come every 20 ticks.
            // With 300 seconds, the runs see 300, 299 … 0, and the match ends on the 301st run.
            val timeLimitTask = plugin.foliaScheduler.global().runAtFixedRate({ _ ->
                val currentMatch = matches[matchId] ?: return@runAtFixedRate

                // A draw, a forfeit or setWinner leaves the state at ENDED, so the timer stops
                // itself on its next run.
                if (currentMatch.state != MatchState.FIGHTING) {
                    currentMatch.timeLimitTask?.cancel()
                    return@runAtFixedRate
                }

                // Countdown notifications at these remaining seconds
                if (secondsRemaining in listOf(60, 30, 15, 10, 5, 4, 3, 2, 1)) {
                    // getString already receives a default, so the trailing fallback applies only
                    // if it still returns null. At 10 seconds, %seconds% becomes "10", and the
                    // text goes to both chat and the action bar.
                    val timeRemainingMsg = plugin.mainConfig.config.getString("MESSAGES.TIME_REMAINING_NOTIFICATION", "&e%seconds% &7seconds remaining in the match!")
                        ?.replace("%seconds%", secondsRemaining.toString()) ?: "&e${secondsRemaining} &7seconds remaining in the match!"
                    val message = CC.translate(timeRemainingMsg)
                    playerA.sendMessage(message)
                    playerB.sendMessage(message)
                    playerA.sendActionBar(message)
                    playerB.sendActionBar(message)
                }

                // Zero is tested after the notification step. The warning for 1 therefore appears
                // one run before the match ends.
                if (secondsRemaining <= 0) {
                    // Because timeLimitReached skips endMatch's winner branch, the result is
                    // neutral: the arena is freed, both players are sent to spawn, and no stats
                    // change.
                    endMatch(matchId, timeLimitReached = true)
                    val timeLimitReachedMsg = plugin.mainConfig.config.getString("MESSAGES.TIME_LIMIT_REACHED", "&cTime limit reached! Match ended.")!!
                    playerA.sendMessage(CC.translate(timeLimitReachedMsg))
                    playerB.sendMessage(CC.translate(timeLimitReachedMsg))
                    currentMatch.timeLimitTask?.cancel()
                    return@runAtFixedRate
                }

                secondsRemaining--
            }, 20L, 20L)

            // endMatch and forceEndLoot cancel the timer through this field. The first run comes
            // 20 ticks after scheduling.
            match.timeLimitTask = timeLimitTask
        }
    }

    /**
     * The handling depends on the match state. In FIGHTING the match is forfeited to the other
     * player. In ENDED, the winner leaving ends the loot at once, while anyone else is simply
     * released. In any other state the player is released and the match ends once both slots are
     * empty. Draw requests involving the player are dropped whenever a match was found.
     */
    fun removePlayerFromMatch(playerUuid: UUID) {
        val match = getMatchByPlayer(playerUuid) ?: return

        when (match.state) {
            MatchState.FIGHTING -> {
                val leavingPlayer = plugin.server.getPlayer(playerUuid)
                // The spawn key must exist; an unparsable location falls back to the player's
                // current position.
                val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

                if (leavingPlayer != null && leavingPlayer.isOnline) {
                    leavingPlayer.teleportAsync(spawnLocation ?: leavingPlayer.location)
                }

                // The leaving player is freed here, and the loss is added further down through
                // loserProfile.
                plugin.managerHandler.profileManager.getProfile(playerUuid)?.state = ProfileState.FREE

                // The player who stays wins by forfeit
                val winnerUuid = if (match.playerA == playerUuid) match.playerB else match.playerA

                // The slot is cleared after the winner is chosen. After this, getMatchByPlayer no
                // longer finds the leaver, and later calls for this match can only concern the
                // winner.
                if (match.playerA == playerUuid) {
                    match.playerA = null
                } else {
                    match.playerB = null
                }

                // A null winner means the other slot was already empty, so there is nobody to
                // award and forceEndLoot closes the match.
                if (winnerUuid != null) {
                    val winner = plugin.server.getPlayer(winnerUuid)

                    if (winner != null) {
                        val opponentLeftMessage = plugin.mainConfig.config.getString("MESSAGES.OPPONENT_LEFT_YOU_WIN", "&aYour opponent left the match. You win!")!!
                        winner.sendMessage(CC.translate(opponentLeftMessage))
                    }

                    val winnerSound = Sound.valueOf(plugin.mainConfig.config.getString("SOUNDS.WINNER") ?: "BLOCK_NOTE_BLOCK_PLING")
                    val winnerMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_MESSAGE")!!
                    val winnerTitle = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_TITLE")!!
                    val winnerSubtitle = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_SUBTITLE")!!

                    // The celebration runs two ticks later. If the winner was offline, winner is
                    // null and the safe calls send nothing.
                    plugin.foliaScheduler.global().runDelayed({ _ ->
                        winner?.sendMessage(CC.translate(winnerMessage))
                        winner?.sendTitle(CC.translate(winnerTitle), CC.translate(winnerSubtitle), 10, 100, 10)

                        winner?.playSound(winner, winnerSound, 1.0f, 1.0f)
                    }, 2L)

                    val winnerProfile = plugin.managerHandler.profileManager.getProfile(winnerUuid)
                    val loserProfile = plugin.managerHandler.profileManager.getProfile(playerUuid)

                    // The stats are updated here directly and endMatch is not called. The ENDED
                    // state set below makes any later setWinner or endMatch call return early.
                    winnerProfile?.apply {
                        wins += 1
                        winStreak += 1
                        state = ProfileState.LOOTING
                    }
                    loserProfile?.apply {
                        losses += 1
                        winStreak = 0
                    }

                    match.winner = winnerUuid
                    match.state = MatchState.ENDED

                    // The loot countdown starts only if the winner is online at this moment.
                    startLootingTimeForWinner(match, winnerUuid)
                } else {
                    forceEndLoot(match.id)
                }
            }

            // After a draw the winner is null, so both players take the else branch, and the match
            // closes when the second one leaves.
            MatchState.ENDED -> {
                // The winner leaving during their loot ends it immediately: the arena is freed and
                // any remaining player is sent to spawn.
                if ((match.playerA == playerUuid && match.winner == playerUuid) ||
                    (match.playerB == playerUuid && match.winner == playerUuid)) {
                    forceEndLoot(match.id)
                } else {
                    if (match.playerA == playerUuid) {
                        match.playerA = null
                    } else if (match.playerB == playerUuid) {
                        match.playerB = null
                    }

                    plugin.managerHandler.profileManager.getProfile(playerUuid)?.state = ProfileState.FREE

                    val player = plugin.server.getPlayer(playerUuid)
                    val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

                    if (player != null) {
                        player.teleportAsync(spawnLocation ?: player.location)
                    }

                    // Once the last listed player has gone, the match and its arena are released.
                    if (match.playerA == null && match.playerB == null) {
                        forceEndLoot(match.id)
                    }
                }
            }

            else -> {
                // Covers COUNTDOWN, while the arena is still being prepared. Only the leaving
                // player is released here; the match is ended only after both slots are empty.
                if (match.playerA == playerUuid) {
                    match.playerA = null
                } else if (match.playerB == playerUuid) {
                    match.playerB = null
                }

                plugin.managerHandler.profileManager.getProfile(playerUuid)?.state = ProfileState.FREE

                val player = plugin.server.getPlayer(playerUuid)
                val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

                if (player != null) {
                    if (spawnLocation != null) {
                        player.teleportAsync(spawnLocation)
                    } else {
                        player.teleportAsync(player.location)
                    }
                }

                if (match.playerA == null && match.playerB == null) {
                    forceEndLoot(match.id)
                }
            }
        }

        // Requests are removed whether this player sent them or received them, so a stale request
        // cannot be accepted later.
        drawRequests.entries.removeIf { it.value.requester == playerUuid || it.value.opponent == playerUuid }
    }

    /**
     * This is the loot countdown used after a forfeit and mirrors the one in endMatch. The winner
     * is looked up once; if they are offline now, no countdown is started.
     */
    private fun startLootingTimeForWinner(match: Match, winnerUuid: UUID) {
        val winner = plugin.server.getPlayer(winnerUuid) ?: return

        var remainingTime = lootTime
        // The first run comes after 1 tick and later runs every 20 ticks, showing lootTime,
        // lootTime − 1 … 1 before the closing run.
        match.lootTask = plugin.foliaScheduler.global().runAtFixedRate({ task ->
            if (matches[match.id] == null || match.lootTask?.isCancelled == true) {
                return@runAtFixedRate
            }

            // The countdown also closes early as soon as the winner goes offline. In that case the
            // else branch frees the arena without teleporting or freeing anyone.
            if (remainingTime > 0 && winner.isOnline) {
                val actionBarMessage = plugin.mainConfig.config.getString("MESSAGES.LOOT_TIME_ACTIONBAR")
                    ?.replace("%time%", remainingTime.toString()) ?: "&eLoot time: &6${remainingTime}s"
                winner.sendActionBar(CC.translate(actionBarMessage))
                remainingTime--
            } else {
                // Closing order: the task is cancelled, then the arena freed and the match
                // removed, so any further run hits the guard above.
                match.lootTask?.cancel()
                plugin.managerHandler.arenaManager.freeArena(match.arena)
                matches.remove(match.id)

                val lootTimeEndedMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_LOOT_TIME_ENDED")!!
                if (winner.isOnline) {
                    winner.sendMessage(CC.translate(lootTimeEndedMessage))
                    winner.teleportAsync(LocationUtils.getLocation(
                        plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!) ?: winner.location
                    )
                    plugin.managerHandler.profileManager.getProfile(winner.uniqueId)?.state = ProfileState.FREE
                }
            }
        }, 1L, 20L)
    }

    /**
     * There are three outcomes. A cancelled match is freed immediately with a cancel message. With
     * a recorded winner, no time limit reached and both players resolvable as online, stats and
     * console commands run, the loser goes to spawn and the winner gets a loot countdown. Every
     * other case frees the arena and sends both players to spawn without changing stats.
     */
    private fun endMatch(matchId: UUID, cancelled: Boolean = false, timeLimitReached: Boolean = false) {
        val match = matches[matchId] ?: return
        // The ENDED check makes repeat calls do nothing, for example a timer run that follows a
        // forfeit.
        if (match.state == MatchState.ENDED) return

        match.state = MatchState.ENDED

        val playerA = match.playerA?.let { plugin.server.getPlayer(it) }
        val playerB = match.playerB?.let { plugin.server.getPlayer(it) }

        // Both tasks are cancelled before any branch runs, so the time-limit timer cannot fire
        // again after this point.
        match.lootTask?.cancel()
        match.lootTask = null
        match.timeLimitTask?.cancel()
        match.timeLimitTask = null

        if (cancelled) {
            plugin.managerHandler.arenaManager.freeArena(match.arena)
            matches.remove(matchId)

            val cancelledMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_CANCELLED")!!
            playerA?.sendMessage(CC.translate(cancelledMessage))
            playerB?.sendMessage(CC.translate(cancelledMessage))

            val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

            // On this path the spawn location must parse; a null result makes the !! below throw.
            if (playerA != null && playerA.isOnline) {
                playerA.teleportAsync(spawnLocation!!)
            }
            if (playerB != null && playerB.isOnline) {
                playerB.teleportAsync(spawnLocation!!)
            }

            match.playerA?.let { plugin.managerHandler.profileManager.getProfile(it) }?.state = ProfileState.FREE
            match.playerB?.let { plugin.managerHandler.profileManager.getProfile(it) }?.state = ProfileState.FREE
            return
        }

        match.endTime = System.currentTimeMillis()
        val winnerId = match.winner

        // Reaching the time limit skips this branch even when a winner field is set.
        if (!timeLimitReached && winnerId != null) {
            val winnerPlayer = plugin.server.getPlayer(winnerId)
            // The loser is the player in the slot not named as winner. For example, if winner
            // equals playerA, the loser is playerB.
            val loser = if (match.winner == match.playerA) playerB else playerA

            // If either side cannot be resolved as an online player, the code falls through to the
            // neutral end and no stats change.
            if (winnerPlayer != null && loser != null) {
                val winnerProfile = plugin.managerHandler.profileManager.getProfile(winnerPlayer.uniqueId)
                val loserProfile = plugin.managerHandler.profileManager.getProfile(loser.uniqueId)

                winnerProfile?.apply {
                    wins += 1
                    winStreak += 1
                    state = ProfileState.LOOTING
                }
                loserProfile?.apply {
                    losses += 1
                    winStreak = 0
                    state = ProfileState.FREE
                }

                // Commands are dispatched as written from the console sender, with no placeholder
                // substitution; blank entries are skipped.
                val commands = plugin.mainConfig.config.getStringList("END-MATCH-COMMANDS")
                if (commands.isNotEmpty()) {
                    for (command in commands) {
                        if (command.isNotBlank()) {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command)
                        }
                    }
                }

                val winnerSound = Sound.valueOf(plugin.mainConfig.config.getString("SOUNDS.WINNER") ?: "BLOCK_NOTE_BLOCK_PLING")
                val winnerMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_MESSAGE")!!
                val winnerTitle = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_TITLE")!!
                val winnerSubtitle = plugin.mainConfig.config.getString("MESSAGES.MATCH_WINNER_SUBTITLE")!!

                plugin.foliaScheduler.global().runDelayed({ _ ->
                    winnerPlayer.player?.sendMessage(CC.translate(winnerMessage))
                    winnerPlayer.player?.sendTitle(CC.translate(winnerTitle), CC.translate(winnerSubtitle), 10, 100, 10)
                    winnerPlayer.player?.playSound(winnerPlayer.player!!, winnerSound, 1.0f, 1.0f)
                }, 2L)

                val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)
                // The loser leaves right away; their profile was already set to FREE above.
                loser.teleportAsync(spawnLocation ?: loser.location)

                // This countdown works like startLootingTimeForWinner but reuses the spawnLocation
                // resolved above.
                var remainingTime = lootTime
                match.lootTask = plugin.foliaScheduler.global().runAtFixedRate({ task ->
                    if (matches[matchId] == null || match.lootTask?.isCancelled == true) {
                        return@runAtFixedRate
                    }

                    if (remainingTime > 0 && winnerPlayer.isOnline) {
                        val actionBarMessage = plugin.mainConfig.config.getString("MESSAGES.LOOT_TIME_ACTIONBAR")
                            ?.replace("%time%", remainingTime.toString()) ?: "&eLoot time: &6${remainingTime}s"
                        winnerPlayer.sendActionBar(CC.translate(actionBarMessage))
                        remainingTime--
                    } else {
                        match.lootTask?.cancel()
                        plugin.managerHandler.arenaManager.freeArena(match.arena)
                        matches.remove(matchId)

                        val lootTimeEndedMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_LOOT_TIME_ENDED")!!
                        if (winnerPlayer.isOnline) {
                            winnerPlayer.sendMessage(CC.translate(lootTimeEndedMessage))
                            winnerPlayer.teleportAsync(spawnLocation ?: winnerPlayer.location)
                            plugin.managerHandler.profileManager.getProfile(winnerPlayer.uniqueId)?.state = ProfileState.FREE
                        }
                    }
                }, 1L, 20L)

                // The return skips the neutral ending below, because the loot task will free the
                // arena later.
                return
            }
        }

        // Neutral ending: the arena is freed and the match removed at once, and both players are
        // teleported and freed.
        plugin.managerHandler.arenaManager.freeArena(match.arena)
        matches.remove(matchId)

        val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)
        if (playerA != null && playerA.isOnline) {
            playerA.teleportAsync(spawnLocation!!)
        }
        if (playerB != null && playerB.isOnline) {
            playerB.teleportAsync(spawnLocation!!)
        }

        match.playerA?.let { plugin.managerHandler.profileManager.getProfile(it) }?.state = ProfileState.FREE
        match.playerB?.let { plugin.managerHandler.profileManager.getProfile(it) }?.state = ProfileState.FREE
    }

    /**
     * Returns true only when a new request was stored. Requests are allowed only in FIGHTING, and
     * since there is one per match, the opponent cannot send a second request and has to accept
     * the first.
     */
    fun handleDrawRequest(player: Player): Boolean {
        val match = getMatchByPlayer(player.uniqueId)
        if (match == null || match.state != MatchState.FIGHTING) {
            val noMatchMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_NO_MATCH")!!
            player.sendMessage(CC.translate(noMatchMessage))
            return false
        }

        if (drawRequests.values.any { it.matchId == match.id }) {
            val requestedMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_ALREADY_REQUESTED")!!
            player.sendMessage(CC.translate(requestedMessage))
            return false
        }

        val opponentUuid = if (match.playerA == player.uniqueId) match.playerB else match.playerA ?: return false

        // An opponent who cannot be resolved as an online player gets no request, and the method
        // returns false.
        val opponent = opponentUuid?.let { Bukkit.getPlayer(it) } ?: return false

        val drawRequest = DrawRequest(match.id, player.uniqueId, opponentUuid)
        // Stored under the match id, which is what acceptDraw and the expiry use to look it up.
        drawRequests[match.id] = drawRequest

        val sentMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_REQUEST_SENT")!!
        player.sendMessage(CC.translate(sentMessage))

        val receivedMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_REQUEST_RECEIVED")!!
        opponent.sendMessage(CC.translate(receivedMessage))

        // The request expires after 15 seconds if not accepted
        plugin.foliaScheduler.global().runDelayed({ task ->
            if (drawRequests.remove(match.id) != null) {
                // Getting here means the request was still pending. An accepted or cleared request
                // has already been removed, so no expiry message is sent. The messages go to the
                // Player objects captured when the request was made.
                val expiredMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_REQUEST_EXPIRED")!!
                player.sendMessage(CC.translate(expiredMessage))
                opponent.sendMessage(CC.translate(expiredMessage))
            }
        }, 300L)

        return true
    }

    /**
     * Only the player recorded as the request's opponent can accept, and only while the match is
     * in FIGHTING; the requester accepting their own request gets false.
     */
    fun acceptDraw(player: Player): Boolean {
        val match = getMatchByPlayer(player.uniqueId)?.takeIf { it.state == MatchState.FIGHTING } ?: return false
        val request = drawRequests[match.id] ?: return false

        if (player.uniqueId != request.opponent) return false

        // The request is removed before the match ends, so the pending expiry task finds nothing
        // and stays silent.
        drawRequests.remove(match.id)

        endMatchAsDraw(match.id)
        return true
    }

    /**
     * Neither profile's wins, losses or streak change. The time-limit task is not cancelled here:
     * it sees ENDED on its next run and stops itself.
     */
    private fun endMatchAsDraw(matchId: UUID) {
        val match = matches[matchId] ?: return
        match.state = MatchState.ENDED
        match.winner = null

        val playerA = match.playerA?.let { Bukkit.getPlayer(it) }
        val playerB = match.playerB?.let { Bukkit.getPlayer(it) }

        val drawMessage = plugin.mainConfig.config.getString("MESSAGES.DRAW_MATCH_TIED")!!
        val drawMessageTitle = plugin.mainConfig.config.getString("MESSAGES.DRAW_TITLE_MAIN")!!
        val drawMessageSubTitle = plugin.mainConfig.config.getString("MESSAGES.DRAW_TITLE_SUBTITLE")!!

        playerA?.sendMessage(CC.translate(drawMessage))
        playerB?.sendMessage(CC.translate(drawMessage))

        playerA?.sendTitle(CC.translate(drawMessageTitle), CC.translate(drawMessageSubTitle), 10, 100, 10)
        playerB?.sendTitle(CC.translate(drawMessageTitle), CC.translate(drawMessageSubTitle), 10, 100, 10)

        // Both players loot, each with state LOOTING, during one shared countdown.
        match.playerA?.let { plugin.managerHandler.profileManager.getProfile(it)?.state = ProfileState.LOOTING }
        match.playerB?.let { plugin.managerHandler.profileManager.getProfile(it)?.state = ProfileState.LOOTING }

        val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

        var remainingTime = lootTime
        match.lootTask = plugin.foliaScheduler.global().runAtFixedRate({ task ->
            if (matches[matchId] == null || match.lootTask?.isCancelled == true) {
                return@runAtFixedRate
            }

            // The countdown continues while either player is online. It closes when the time runs
            // out or both players are offline.
            if (remainingTime > 0 && (playerA?.isOnline == true || playerB?.isOnline == true)) {
                val actionBarMessage = plugin.mainConfig.config.getString("MESSAGES.LOOT_TIME_ACTIONBAR")
                    ?.replace("%time%", remainingTime.toString()) ?: "&eLoot time: &6${remainingTime}s"
                if (playerA != null && playerA.isOnline) {
                    playerA.sendActionBar(CC.translate(actionBarMessage))
                }
                if (playerB != null && playerB.isOnline) {
                    playerB.sendActionBar(CC.translate(actionBarMessage))
                }
                remainingTime--
            } else {
                // Only the players still online at the close are teleported and set to FREE.
                match.lootTask?.cancel()
                plugin.managerHandler.arenaManager.freeArena(match.arena)
                matches.remove(matchId)

                val lootTimeEndedMessage = plugin.mainConfig.config.getString("MESSAGES.MATCH_LOOT_TIME_ENDED")!!
                if (playerA != null && playerA.isOnline) {
                    playerA.sendMessage(CC.translate(lootTimeEndedMessage))
                    playerA.teleportAsync(spawnLocation ?: playerA.location)
                    plugin.managerHandler.profileManager.getProfile(playerA.uniqueId)?.state = ProfileState.FREE
                }
                if (playerB != null && playerB.isOnline) {
                    playerB.sendMessage(CC.translate(lootTimeEndedMessage))
                    playerB.teleportAsync(spawnLocation ?: playerB.location)
                    plugin.managerHandler.profileManager.getProfile(playerB.uniqueId)?.state = ProfileState.FREE
                }
            }
        }, 1L, 20L)
    }

    /**
     * Removal from the map also acts as the guard, so a second call for the same match returns at
     * once. Players whose slots were already cleared are not touched.
     */
    private fun forceEndLoot(matchId: UUID) {
        val match = matches.remove(matchId) ?: return
        match.lootTask?.cancel()
        match.lootTask = null
        match.timeLimitTask?.cancel()
        match.timeLimitTask = null
        plugin.managerHandler.arenaManager.freeArena(match.arena)

        val spawnLocation = LocationUtils.getLocation(plugin.mainConfig.config.getString("LOCATIONS.SPAWN-LOCATION")!!)

        match.playerA?.let { plugin.server.getPlayer(it) }?.also {
            if (it.isOnline) {
                it.teleportAsync(spawnLocation ?: it.location)
                plugin.managerHandler.profileManager.getProfile(it.uniqueId)?.state = ProfileState.FREE
            }
        }
        match.playerB?.let { plugin.server.getPlayer(it) }?.also {
            if (it.isOnline) {
                it.teleportAsync(spawnLocation ?: it.location)
                plugin.managerHandler.profileManager.getProfile(it.uniqueId)?.state = ProfileState.FREE
            }
        }
    }

    fun getMatch(matchId: UUID): Match? {
        return matches[matchId]
    }

    /**
     * This is a linear scan of all matches. It also returns COUNTDOWN and ENDED matches, but not
     * slots that have been cleared to null.
     */
    fun getMatchByPlayer(playerUuid: UUID): Match? {
        return matches.values.firstOrNull { it.playerA == playerUuid || it.playerB == playerUuid }
    }

    /**
     * Ignored unless the match is in FIGHTING, so a second call or a call after a forfeit has no
     * effect.
     */
    fun setWinner(matchId: UUID, winnerUuid: UUID) {
        val match = matches[matchId] ?: return
        if (match.state != MatchState.FIGHTING) return

        match.winner = winnerUuid
        endMatch(matchId)
    }

    /**
     * With zero matches played, the method returns "0.00%" and does not divide. Otherwise the rate
     * is wins over total matches, times 100; for example, 2 wins and 1 loss gives "66.67%".
     */
    private fun calculateWinRate(wins: Int, losses: Int): String {
        val totalMatches = wins + losses
        return if (totalMatches > 0) {
            val winRate = wins.toDouble() / totalMatches * 100
            "%.2f%%".format(winRate)
        } else {
            "0.00%"
        }
    }
}
