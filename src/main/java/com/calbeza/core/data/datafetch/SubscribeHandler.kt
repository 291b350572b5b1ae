/*
 * Acts as the (String) -> Unit handler given to the subscription client, capturing the arguments
 * of one subscribeTree call so that each callback can resolve its stem.
 */
package com.calbeza.core.data.datafetch

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import result.ConfigurationResult
import renronia.MessageFlag
import renronia.Stem

/**
 * Handles the subscription callback for a topic.
 */
internal class SubscribeHandler(
	private val repository: TopicDataFetchRepositoryImpl,
	private val treeLookupTopic: String?,
	private val channel: ProducerScope<ConfigurationResult<Stem>>,
	private val receiveUpdates: Boolean,
	private val stemRef: Ref.ObjectRef<StemSubscriber?>,
	private val topic: String,
	private val flags: MessageFlag?,
	private val url: String?
) : (String) -> Unit {

	override fun invoke(handlerTopic: String) {
		// The topic supplied by the client in the callback is used only when no tree lookup topic
		// was captured.
		TopicDataFetchRepositoryImpl.SubscribeCoroutine.handleSubscribe(
			repository, treeLookupTopic, channel, receiveUpdates, stemRef, topic, flags, url, handlerTopic
		)
	}
}
