/*
 * Turns a topic subscription into a Flow of stem results. Collecting the flow subscribes through
 * the client with a SubscribeHandler. When the client calls back, SubscribeCoroutine looks the
 * stem up in the registry and emits it. It then either closes the flow or keeps a StemSubscriber
 * that forwards later updates. The shared stemRef lets the awaitClose cleanup detach that
 * subscriber when the flow ends.
 */
package com.calbeza.core.data.datafetch

import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.TopicStem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import logging.LogLevel
import result.ConfigurationResult
import renronia.MessageFlag
import renronia.Stem
import renronia.StemRegistry
import renronia.SubscribeTreeSource
import renronia.SubscriptionClient

/**
 * Subscribes to a topic and emits the looked-up stem as a [ConfigurationResult] via a Flow.
 */
class TopicDataFetchRepositoryImpl(
	private val subscriptionManager: SubscriptionClient,
	private val treeLookup: StemRegistry
) : SubscribeTreeSource {

	override fun subscribeTree(
		topic: String,
		flags: MessageFlag?,
		url: String?,
		treeLookupTopic: String?,
		receiveUpdates: Boolean
	): Flow<ConfigurationResult<Stem>> {
		return channelFlow {
			// Set only by the callback when updates are requested, and read by the awaitClose
			// cleanup to detach the subscriber.
			val stemRef = Ref.ObjectRef<StemSubscriber?>()
			try {
				subscriptionManager.subscribe(topic, flags, url, SubscribeHandler(
					this@TopicDataFetchRepositoryImpl, treeLookupTopic, this, receiveUpdates, stemRef, topic, flags, url
				))
			} catch (e: Exception) {
				GlobalState.logger.log(
					"Exception thrown when fetching topic data",
					LogLevel.ERROR,
					mapOf(
						"Exception" to (e.message ?: ""),
						"Topic" to topic,
						"Flags" to flags.toString(),
						"Url" to (url ?: ""),
						"TreeLookupTopic" to (treeLookupTopic ?: "")
					)
				)
				// A failed subscribe yields a single Error result, after which the flow is closed.
				trySend(
					ConfigurationResult.Error(
						e.message ?: "There was an error fetching data with the following parameters: topic: $topic flags: $flags url: $url treeLookupTopic: $treeLookupTopic"
					)
				)
				close()
			}
			// Keeps the producer alive until the flow is closed or cancelled, then detaches any
			// subscriber so the stem stops calling back.
			awaitClose { SubscribeCoroutine.releaseStem(stemRef) }
		}
	}

	/**
	 * Handles subscription callbacks.
	 */
	internal object SubscribeCoroutine {

		fun handleSubscribe(
			repository: TopicDataFetchRepositoryImpl,
			treeLookupTopic: String?,
			channel: ProducerScope<ConfigurationResult<Stem>>,
			receiveUpdates: Boolean,
			stemRef: Ref.ObjectRef<StemSubscriber?>,
			topic: String,
			flags: MessageFlag?,
			url: String?,
			handlerTopic: String
		) {
			resolveStem(repository, treeLookupTopic, channel, receiveUpdates, stemRef, topic, flags, url, handlerTopic)
		}

		private fun resolveStem(
			repository: TopicDataFetchRepositoryImpl,
			treeLookupTopic: String?,
			channel: ProducerScope<ConfigurationResult<Stem>>,
			receiveUpdates: Boolean,
			stemRef: Ref.ObjectRef<StemSubscriber?>,
			topic: String,
			flags: MessageFlag?,
			url: String?,
			handlerTopic: String
		) {
			// Example: with treeLookupTopic "a" and callback topic "b", the registry is searched
			// for "a"; with a null treeLookupTopic it is searched for "b".
			val lookupKey = treeLookupTopic ?: handlerTopic
			val stem = repository.treeLookup.findStem(lookupKey)
			if (stem != null) {
				channel.trySend(ConfigurationResult.Success(stem))
				// Without updates the first result is the only one, so the flow closes at once.
				if (receiveUpdates) {
					// Assigning stem registers the subscriber as a delegate on the stem, and
					// storing it in stemRef keeps it reachable for releaseStem.
					stemRef.element = StemSubscriber(ChannelStemCallback(channel)).apply { this.stem = stem as TopicStem }
				} else {
					channel.close()
				}
			} else {
				GlobalState.logger.log(
					"Stem is null when fetching topic data",
					LogLevel.ERROR,
					mapOf(
						"Topic" to topic,
						"Flags" to flags.toString(),
						"Url" to (url ?: ""),
						"TreeLookupTopic" to (treeLookupTopic ?: "")
					)
				)
				channel.trySend(ConfigurationResult.Error("Stem is null for topic: $lookupKey"))
				channel.close()
			}
		}

		fun releaseStem(stemRef: Ref.ObjectRef<StemSubscriber?>) {
			// Setting stem to null removes the subscriber from its stem before the reference is
			// dropped; a null element is skipped.
			stemRef.element?.stem = null
			stemRef.element = null
		}

		private class ChannelStemCallback(
			private val channel: ProducerScope<ConfigurationResult<Stem>>
		) : StemCallback {
			override fun onStem(stem: TopicStem) {
				// Each stem update becomes another Success result, and trySend does not suspend,
				// so it can run inside the non-suspending callback.
				channel.channel.trySend(ConfigurationResult.Success(stem))
			}
		}
	}
}
