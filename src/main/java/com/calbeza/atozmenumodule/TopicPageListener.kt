/*
 * Callbacks for showing a topic list or a page from string data, and for reporting the card
 * stack's navigation direction.
 */
package com.calbeza.atozmenumodule

import com.calbeza.cardstack.CardStack

interface TopicPageListener {

    fun showTopicList(topicList: String)

    fun showPage(pageData: String)

    fun onDirection(direction: CardStack.NavigationDirection)

}
