/*
 * Serves as the callback that takes offers and a suitable experiment, wrapping both with the
 * manager in an ExperimentTask queued through QueueManager.runIncoming.
 */
package abtest

import abdata.ExperimentOffer

import abmodel.SuitableExperiment

import com.eltenix.analytics.internal.queue.QueueManager

class IncomingExperimentHandler(val manager: ExperimentManager) :
    (List<ExperimentOffer>, SuitableExperiment) -> Unit {

    override operator fun invoke(involvedExperiments: List<ExperimentOffer>, experiment: SuitableExperiment) {
        QueueManager.runIncoming(
            ExperimentTask(involvedExperiments, manager, experiment, 0)
        )
    }
}
