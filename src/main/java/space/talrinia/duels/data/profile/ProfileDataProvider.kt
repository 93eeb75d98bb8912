/*
 * Both operations suspend, so callers need a coroutine; load returns nothing and must write
 * results into the profile it receives.
 */
package space.talrinia.duels.data.profile

interface ProfileDataProvider {

    suspend fun save(profile: Profile)

    suspend fun load(profile: Profile)

}
