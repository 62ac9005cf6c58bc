/*
 * Runs one of six deferred actions as a no-argument function object, chosen by actionIndex, with
 * arg1..arg3 as untyped inputs. Action 0 settles a server offer for an ExperimentManager: it
 * either reports failure and resets the manager's state, or caches and applies the first offered
 * experiment. Actions 1 to 5 carry public analytics calls to the event controller of an
 * AnalyticsFacade, and each stops with a disabled notice when that controller is null. The
 * event-building actions validate through ValidatorRules, skip names excluded by Validator, need a
 * session id and then store the event through storageService. Progression start and finish share
 * state through the user service's location: start stores it, and finish reads it, builds the
 * event from it and clears it.
 */
package abtest

import abdata.ExperimentOffer

import abmodel.InvolvedExperiment
import abmodel.SuitableExperiment

import analytics.AnalyticsFacade

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

import custom.CustomEvent

import app.progress.Location
import app.progress.ProgressionEvent
import app.progress.ProgressionParameter

import resources.ResourceSet

import social.SocialNetworkPostEvent

import kotlin.math.ceil

// actionIndex selects the action to run; arg1..arg3 are its inputs
class ExperimentTask(
    val arg1: Any?,
    val arg2: Any?,
    val arg3: Any?,
    val actionIndex: Int
) : () -> Unit {
    /**
     * Each action casts arg1..arg3 to its own types; arguments of the wrong type throw
     * ClassCastException. 0 handles an experiment offer, 1 replaceUserId, 2 socialNetworkPost, 3
     * startProgressionEvent, 4 customEvent, any other value finishProgressionEvent.
     */
    override operator fun invoke() {
        // Action 0 reads the offers from arg1, the manager from arg2 and the suitable experiment
        // from arg3; every other action reads an AnalyticsFacade from arg1.
        when (actionIndex) {
            0 -> {
                // Because of type erasure, this cast checks only that arg1 is a List, so an
                // element of the wrong type fails only later, when the first offer's fields are
                // read.
                val involvedExperiments = arg1 as List<ExperimentOffer>
                // An empty offer list means the server refused; the listener is told first, then
                // the activation task stops, the experiments are marked refused and state is
                // reset.
                if (involvedExperiments.isEmpty()) {
                    val manager = arg2 as ExperimentManager
                    val suitableExperiment = arg3 as SuitableExperiment

                    val exception =
                        Exception("[A/B-Test Module] Server refused to conduct the experiment")

                    manager.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                    // resetAfterExperiment leaves the activation task running, so it is stopped
                    // here before the reset.
                    manager.taskService.activationTask.stopTask()
                    manager.remoteConfigService.markAsRefused(suitableExperiment.ids)
                    // The reset clears remote config parameters and the experiment marker,
                    // reinstalls the event provider and resumes reporting, which also discards the
                    // event frozen when the experiment matched.
                    ExperimentManager.resetAfterExperiment(manager)
                    Logger.error("[A/B-Test Module] Suitable experiments [${suitableExperiment.ids}] marked as refused")
                    return
                }

                val manager = arg2 as ExperimentManager
                // Once the activation timeout has passed, the offer is ignored; failure is
                // reported and state reset only while waitingForOffer is still true.
                if (!manager.taskService.activationTask.isTimeoutValid()) {
                    if (manager.waitingForOffer) {
                        val suitableExperiment = arg3 as SuitableExperiment

                        // holdUpTime is inserted into the message as a number of seconds.
                        val exceptionText =
                            "[A/B-Test Module] Offer from eltenix not received within the allotted ${manager.taskService.activationTask.holdUpTime} seconds"

                        val exception = Exception(exceptionText)

                        manager.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
                        // Unlike the empty-offer path, these ids are marked processed through
                        // suitableExperimentsService instead of being marked refused through
                        // remoteConfigService, and the activation task is not stopped.
                        manager.suitableExperimentsService.markAsProcessed(suitableExperiment.ids)
                        Logger.info("[A/B-Test Module] Suitable experiments [${suitableExperiment.ids}] marked as refused")
                        ExperimentManager.resetAfterExperiment(manager)
                    }
                    // The return runs whether or not waitingForOffer is true, so a late offer
                    // never reaches the cache or apply steps.
                    return
                }

                // Only the first offer is used; any others in the list are ignored.
                val firstExperiment = involvedExperiments.firstOrNull()
                if (firstExperiment != null) {
                    // Only the id and group of the offer are kept, and this one object is used for
                    // both the cached marker and the applied config.
                    val experimentParams = InvolvedExperiment(firstExperiment.experimentId, firstExperiment.group)

                    Logger.info(
                        "[A/B-Test Module] Offer accept experiment " +
                                "id:[${firstExperiment.experimentId}] " +
                                "group:[${firstExperiment.group}]"
                    )

                    // The marker is cached before applying; if applying fails, finishExperiments
                    // clears it again.
                    manager.involvedExperimentsService.cacheExperimentMarker(
                        experimentParams
                    )
                    // On success the listener hears Success and reporting stays stopped. On
                    // failure finishExperiments clears the marker cached just above, resumes
                    // reporting and then reports Failure.
                    manager.applyInvolvedExperiment(experimentParams)
                }
            }
            1 -> {
                // A null controller on the facade is treated as a disabled manager, and the call
                // ends after the notice.
                val eventController = (arg1 as AnalyticsFacade).eventController
                if (eventController == null) {
                    AnalyticsFacade.notifyThatManagerIsDisabled("replaceUserId")
                    return
                }
                val userIds =
                    ValidatorRules.validateReplaceUserId("replaceUserId", arg2 as String, arg3 as String)
                // A null result means validation rejected the ids, so the call is cancelled.
                if (userIds == null) {
                    ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
                    return
                }

                // prevUserName is the id being renamed, and userName is the id it becomes.
                val fromUserId = userIds.prevUserName
                val toUserId = userIds.userName
                val userService = eventController.userService
                val allUsers = userService.getAllUsers()

                // Users are matched by exact id. With no match, only a warning is logged and no
                // user, provider or sending state changes.
                val fromUser = allUsers.firstOrNull { it.userId == fromUserId }
                if (fromUser != null) {
                    val projectService = eventController.projectService
                    val toDeviceId = projectService.getDeviceIdentifiers().deviceIdentifier
                    // The new id may not equal the device identifier or the old id.
                    if (toUserId != toDeviceId) {
                        if (fromUserId != toUserId) {
                            // The active id is read before any activation or rename, so the later
                            // check can tell whether the active user changed during this call.
                            val currentUserId = userService.getActiveUserId()
                            val toUser = allUsers.firstOrNull { it.userId == toUserId }
                            // An existing user with the target id is removed. If it is the active
                            // user, fromUser is activated first so the active user is not the one
                            // cleared.
                            toUser?.let {
                                if (currentUserId == toUserId)
                                    userService.activateUser(fromUserId)
                                // Only the user holding the target id is cleared, so the id is
                                // free for the rename below.
                                eventController.clearUser(listOf(it))
                            }
                            // The existing fromUser record takes the new id in place, rather than
                            // a new user being created.
                            userService.replaceUserId(fromUser, toUserId)
                            // Backend ids are requested when none exist and tracking is on, or
                            // whenever the user service always needs the request.
                            if ((!userService.hasBackendIds() && projectService.getTrackingAvailable()) ||
                                userService.alwaysNeedRequest()
                            )
                                eventController.internalOperator.receiveUserBackendIds()
                            // The location is cleared only when all three hold: the user is not
                            // the default, user counting is on, and the active id differs from the
                            // one read before the rename. That happens, for example, when fromUser
                            // was activated because the target id was active.
                            if (!userService.isDefaultUser() && projectService
                                    .isUserCounting() && currentUserId != userService.getActiveUserId()
                            )
                                userService.clearLocation(true)

                            // After the rename, the event provider is reset, sending restarts and
                            // buffered events are flushed.
                            eventController.setEventProvider()
                            eventController.startReportSending(false)
                            eventController.reportService.sendBufferedEvents()
                            Logger.info("User: [$fromUserId] renamed to [$toUserId]")
                        } else
                            Logger.warning(
                                "The fromUserId is equal to the toUserId [$toUserId]!\n" +
                                        "\tReplace not possible!", null)
                    } else
                        Logger.warning(
                            "The toUserId matches the device ID [$toDeviceId]!\n" +
                                    "\tReplace not possible!", null)
                } else
                    Logger.warning(
                        "The userId: [$fromUserId] not found!\n" +
                                "\tReplace not possible!", null)
            }
            2 -> {
                val eventController = (arg1 as AnalyticsFacade).eventController
                if (eventController == null) {
                    AnalyticsFacade.notifyThatManagerIsDisabled("socialNetworkPost")
                    return
                }
                val socialNetworkPost =
                    ValidatorRules.validateSocialNetworkPost(
                        arg2 as DTDSocialNetwork, arg3 as String
                    )
                // The event is dropped when validation fails, the "sp" name is excluded, or there
                // is no session id.
                if (socialNetworkPost != null && !Validator.isExcluded("sp", socialNetworkPost))
                    // Without a session id the validated post is dropped with no log.
                    eventController.sessionService.getSessionId()?.let { sessionId ->
                        val socialNetworkPostEvent =
                            eventController.userService.getUserLevel().let { level ->
                                SocialNetworkPostEvent(
                                    level,
                                    sessionId,
                                    socialNetworkPost.name,
                                    socialNetworkPost.reason,
                                    eventController.getDefaultParams()
                                )
                            }
                        // The event is only stored here; nothing in this action starts sending or
                        // flushes the buffer.
                        eventController.storageService.addEvent(socialNetworkPostEvent)
                    }
            }
            3 -> {
                val eventController = (arg1 as AnalyticsFacade).eventController
                if (eventController == null) {
                    AnalyticsFacade.notifyThatManagerIsDisabled("startProgressionEvent")
                    return
                }
                val params =
                    (arg2 as DTDStartProgressionEventParameters).clone()
                val eventName = arg3 as String
                val parameters =
                    ValidatorRules.validateStartProgressionEvent(
                        eventName, params
                    )
                // Starting only records the location; no event is stored until the matching
                // finish.
                if (parameters != null && !Validator.isExcluded("pe", eventName))
                    // The stored Location carries the name, source and difficulty that the finish
                    // action later checks and copies into its event.
                    Location(eventName, parameters.source, parameters.difficulty).apply {
                        eventController.userService.activateLocation(this)
                    }
            }
            4 -> {
                val eventController = (arg1 as AnalyticsFacade).eventController
                if (eventController == null) {
                    AnalyticsFacade.notifyThatManagerIsDisabled("customEvent")
                    return
                }
                val eventName = arg2 as String
                val event = ValidatorRules.validateCustomEvent(
                    eventName, (arg3 as DTDCustomEventParameters).params
                )
                // Custom events are excluded under the "ce" key, and a missing session id drops
                // the event without a warning.
                if (event != null && !Validator.isExcluded("ce", eventName))
                    eventController.sessionService.getSessionId()?.let { sessionId ->
                        val customEvent =
                            eventController.userService.getUserLevel().let { level ->
                                CustomEvent(
                                    level,
                                    sessionId,
                                    event.name,
                                    event.params,
                                    eventController.getDefaultParams()
                                )
                            }
                        eventController.storageService.addEvent(customEvent)
                    }
            }
            else -> {
                val eventController = (arg1 as AnalyticsFacade).eventController
                if (eventController == null) {
                    AnalyticsFacade.notifyThatManagerIsDisabled("finishProgressionEvent")
                    return
                }
                val params =
                    (arg2 as DTDFinishProgressionEventParameters).clone()
                val name = arg3 as String
                val progression =
                    ValidatorRules.validateFinishProgressionEvent(
                        name, params
                    )
                // The "pe" exclusion key matches the one used by the start action, so excluding a
                // progression name blocks both its start and its finish.
                if (progression != null && !Validator.isExcluded("pe", name)) {
                    val userService = eventController.userService
                    // Only one location is held at a time, so a finish can match only the most
                    // recently started progression.
                    val location = userService.getLocation()
                    // A finish needs a started location with the same name; otherwise only a
                    // warning is logged.
                    if (location == null) {
                        Logger.warning(
                            "Progression event can't be finished!\n" +
                                    "\tDoesn't have any started progression events", null
                        )
                    } else if (location.name != progression.eventName) {
                        Logger.warning(
                            "Progression event can't be finished!\n" +
                                    "\tStarted progression event name is [${location.name}]\n" +
                                    "\tCurrent event name is [${progression.eventName}]", null
                        )
                    } else {
                        eventController.sessionService.getSessionId()?.let { sessionId ->
                            val timestamp = System.currentTimeMillis()
                            // A positive duration from the caller's finish parameters is used as
                            // given.
                            var duration = progression.parameters.duration
                            // A non-positive duration is taken from the start time, rounded up to
                            // whole seconds: 2,300 ms gives ceil(2.3) = 3. A result of 0 is sent
                            // as null.
                            if (duration <= 0)
                                duration =
                                    ceil((timestamp - location.timestamp).toDouble() / 1000).toInt()
                            // Success comes from the finish parameters, while difficulty and
                            // source come from the stored start location.
                            val progressionParameter = ProgressionParameter(
                                progression.parameters.successfulCompletion,
                                if (duration == 0) null else duration,
                                location.difficulty,
                                location.source
                            )
                            // Spent and earned resources are each wrapped in their own
                            // ResourceSet.
                            val progressionEvent =
                                userService.getUserLevel().let { level ->
                                    ProgressionEvent(
                                        sessionId,
                                        level,
                                        progression.eventName,
                                        progressionParameter,
                                        ResourceSet(progression.parameters.spent),
                                        ResourceSet(progression.parameters.earned)
                                    )
                                }
                            eventController.storageService.addEvent(progressionEvent)
                            // Unlike custom and social events, a finished progression restarts
                            // sending and flushes the buffer right away.
                            eventController.startReportSending(false)
                            eventController.reportService.sendBufferedEvents()
                            // The location is cleared only after the event is stored, so a second
                            // finish with the same name logs the no-started-event warning.
                            userService.clearLocation(false)
                            Logger.info("The ProgressionEvent: [${progression.eventName}] is finished")
                        }
                    }
                }
            }
        }
    }
}
