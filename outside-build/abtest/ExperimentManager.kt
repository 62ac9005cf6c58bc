/*
 * Runs the A/B experiment lifecycle. initialize drops expired experiments, builds the audience
 * state and requests config. start runs one search and installs an event provider so that later
 * events feed handleSuitableExperiments. A match freezes the triggering event, flushes and stops
 * reporting, launches the activation task and requests backend offers. startExperiment applies the
 * parameters of an involved experiment. finishExperiments or resetAfterExperiment then clears
 * those parameters and markers and resumes reporting. The listener hears about each stage, and the
 * disabled flag stops only the search and the audience update.
 */
package abtest

import abdata.UpdatedAudience

import abmodel.ActiveAudience
import abmodel.InvolvedExperiment

import audience.AudienceParameters

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.managers.IEventController

import kotlin.math.floor

class ExperimentManager(
    servicesFactory: ServicesFactory,
    eventController: EventController
) {

    /**
     * Nullable, so every onReceived, onPrepareToChange and onChanged notification is skipped while
     * no listener is set.
     */
    var listener: DTDRemoteConfigListener? = null

    /**
     * Only handleSuitableExperiments and updateAudienceState check this flag; the other methods
     * run even when it is true.
     */
    var disabled: Boolean = false

    val eventController: IEventController = eventController

    val abTestConfigService = servicesFactory.abTestConfigService

    val remoteConfigService = servicesFactory.abTestRemoteConfigService

    val involvedExperimentsService = servicesFactory.involvedExperimentsService

    val suitableExperimentsService = servicesFactory.suitableExperimentsService

    val userConfigService = servicesFactory.userConfigService

    val taskService = servicesFactory.taskService

    val reportService = servicesFactory.reportService

    val userService = servicesFactory.userService

    val projectService = servicesFactory.projectService

    val peopleService = servicesFactory.peopleService

    var waitingForOffer: Boolean = true

    fun start() {
        // A null event searches with no triggering event, before the provider is installed to feed
        // later events in.
        this.handleSuitableExperiments(null)
        this.eventController.setEventProvider(EventProviderCallback(this, 1))
    }

    fun initialize() {
        this.remoteConfigService.deleteExpiredExperiments()
        this.updateAudienceState(null)
        this.abTestConfigService.receiveABConfig()
        // The activation task starts here only when the config timeout is no longer valid and
        // holdUpTime is positive; a zero or negative hold-up skips it.
        if (!this.taskService.configTask.isTimeoutValid()) {
            if (this.taskService.configTask.holdUpTime > 0)
                this.taskService.configTask.launchTask(ExperimentActivationTask(this, 0))
        }
    }

    fun handleSuitableExperiments(eventObject: EventObject?) {
        if (this.disabled) return

        // Once an experiment is marked, no further search is made.
        if (this.involvedExperimentsService.isMarkedExperimentFound()) return

        val suitableExperiments =
            this.suitableExperimentsService.searchSuitableExperiments(eventObject)

        // The search has already run, but nothing changes unless report sending is enabled and at
        // least one experiment matched.
        if (!eventController.isReportSendingEnable() || suitableExperiments.isEmpty())
            return

        Logger.info("[A/B-Test Module] Suitable experiment is found!")

        // The event is frozen before the buffer is flushed and sending stops; resumeReporting
        // later releases it through clearFreezedEvent.
        eventObject?.let(eventController::freezeEvent)

        this.reportService.sendBufferedEvents()

        eventController.stopReportSending()

        // Removing the provider keeps further events from re-entering this method while an
        // experiment is pending.
        eventController.setEventProvider(null)

        this.suitableExperimentsService.addSuitableExperiments(suitableExperiments)

        // If the config task is still inside its timeout, it is stopped and the listener is told
        // that the config was received.
        if (this.taskService.configTask.isTimeoutValid()) {
            this.taskService.configTask.stopTask()
            this.listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        }

        this.listener?.onPrepareToChange()

        this.taskService.activationTask.launchTask(
            ExperimentActivationTask(
                this,
                1
            )
        )

        this.abTestConfigService.receiveAbBackendOffers()
    }

    fun updateAudienceState(updatedAudience: UpdatedAudience?) {
        if (this.disabled) return

        val userLevel = this.userService.getUserLevel()
        val parameters = this.peopleService.getParameters(true)

        val audienceState = AudienceParameters(userLevel, 0L, parameters, null)

        val deviceResolution = this.projectService.getDeviceResolution()
        val deviceConstants = this.projectService.getDeviceConstants()

        // Country is null when the remote config service has no user properties.
        val request = ActiveAudience(
            deviceResolution.screenInches,
            this.remoteConfigService.getUserProperties()?.country,
            deviceConstants.language,
            this.userService.getUserLevel(),
            audienceState
        )

        // When updatedAudience is null, as in initialize, every copied metric becomes null.
        request.apply {
            lastLaunchTimestamp = updatedAudience?.lastLaunchTimestamp
            totalSessionsLengthInSeconds = updatedAudience?.totalSessionsLengthInSeconds
            totalSessionsCount = updatedAudience?.totalSessionsCount
            days = updatedAudience?.days
            totalDeaths = updatedAudience?.totalDeaths
            totalDeathsSession = updatedAudience?.totalDeathsSession
            totalDeathsDays = updatedAudience?.totalDeathsDays
            totalPurchases = updatedAudience?.totalPurchases
            totalIncomeAmount = updatedAudience?.totalIncomeAmount
            totalIncomeSession = updatedAudience?.totalIncomeSession
            avgIncomeDays = updatedAudience?.avgIncomeDays
            // hasDeaths is set only for a positive count and is never reset to false here.
            totalDeaths?.let { if (it > 0L) hasDeaths = true }
            // Whole days passed since the last launch
            lastLaunchTimestamp?.let { timestamp ->
                daysSinceLastLaunch =
                    floor((System.currentTimeMillis() - timestamp).toDouble() / 86400000).toLong()
            }
        }

        // The old audience check marks are cleared before the new state is stored, so matches are
        // judged against the fresh request.
        this.suitableExperimentsService.removeAudienceCheckMarks()
        this.suitableExperimentsService.updateActiveAudienceState(request)
    }

    /**
     * Sending and the config task are stopped and the activation task is launched before the
     * listener is notified and the parameters are applied.
     */
    fun startExperiment(experiment: InvolvedExperiment) {
        this.eventController.stopReportSending()
        this.taskService.configTask.stopTask()
        this.taskService.activationTask.launchTask(
            ExperimentActivationTask(
                this,
                2
            )
        )

        this.listener?.onReceived(DTDRemoteConfigReceiveResult.Success)

        this.listener?.onPrepareToChange()

        this.applyInvolvedExperiment(experiment)
    }

    /**
     * The experiments are marked processed and the markers and parameters are cleared before
     * reporting resumes, so the frozen event is released last.
     */
    fun finishExperiments(experimentsIds: List<Long>) {
        this.taskService.activationTask.stopTask()

        this.suitableExperimentsService.markAsProcessed(experimentsIds)

        this.eventController.setExperimentMarker(null)

        this.userConfigService.clearRemoteConfigParameters()

        this.involvedExperimentsService.clearExperimentMarker()

        this.eventController.setEventProvider(EventProviderCallback(this, 5))

        this.resumeReporting()
    }

    fun applyInvolvedExperiment(experiment: InvolvedExperiment) {
        // When toRemoteConfigParameters returns false, the experiment is finished first, so
        // reporting has already resumed when onChanged reports the failure.
        if (this.userConfigService.toRemoteConfigParameters(experiment))
            this.listener?.onChanged(DTDRemoteConfigChangeResult.Success)
        else {
            val experimentId = experiment.experimentId

            val exception =
                Exception("[A/B-Test Module] Involved experiment [$experimentId] was cancelled.\n\tReason: remote configuration intersection error")

            this.finishExperiments(listOf(experimentId))

            this.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
        }
    }

    /**
     * The frozen event is cleared before sending restarts, and the buffer is flushed after it.
     */
    fun resumeReporting() {
        this.eventController.clearFreezedEvent()
        this.eventController.startReportSending()
        this.reportService.sendBufferedEvents()
    }

    companion object {
        /**
         * Does the same as finishExperiments, minus stopping the activation task, marking
         * experiments processed and clearing the event controller's experiment marker.
         */
        fun resetAfterExperiment(manager: ExperimentManager) {
            manager.userConfigService.clearRemoteConfigParameters()
            manager.involvedExperimentsService.clearExperimentMarker()
            manager.eventController.setEventProvider(EventProviderCallback(manager, 5))
            manager.resumeReporting()
        }
    }
}
