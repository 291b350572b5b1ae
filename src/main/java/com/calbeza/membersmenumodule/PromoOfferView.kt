/*
 * An offer card that registers as its stem's delegate and lays out its content in a vertical
 * stack. It then appends a full-width row with an action text bound to the same stem. Both a
 * status field in a stem update and the first layout callback set statusChanged. Tapping the
 * action calls the delegate's onRefresh, and detaching the stem calls onDismiss.
 */
package com.calbeza.membersmenumodule

import com.calbeza.gen6.ui.horizontalFill
import android.content.Context
import com.calbeza.gen6.data.AttributeBlock
import com.calbeza.gen6.data.ComponentRegistry
import com.calbeza.gen6.data.TopicStem
import com.calbeza.gen6.ui.LayoutView
import com.calbeza.gen6.ui.ScreenMetrics
import com.calbeza.gen6.ui.verticalStack
import com.calbeza.gen6.ui.withAfterOnce

class PromoOfferView(context: Context) : AbstractOfferCard(context)
{

   override var delegate: OfferDelegate?     = null
   override var statusChanged: Boolean       = false
   override var title: OffersTextView        = OffersTextView( context )
   override var titleContainer: LayoutView   = LayoutView( context )
   override var subHeading: OffersTextItem   = OffersTextItem( context )
   override var termsText: OffersTextItem    = OffersTextItem( context )
   override var offerDesc: OffersTextItem    = OffersTextItem( context )
   override var stem: TopicStem?             = null
      set(stem)
      {
         // Assigning the same stem again returns early, so the card is not added twice as a
         // delegate.
         if ( field == stem ) return

         // The card is removed from the old stem before it is added to the new one, so only the
         // current stem reports to it; a null on either side is skipped.
         field?.removeDelegate(this)
         stem?.addDelegate(this)

         field = stem
      }

   private val contentContainer    = LayoutView(context)
   private val offerAction         : StemTextView

   // Width of the title container, recorded after each layout pass.
   private var titleWidth      = 0f

   init
   {
      offerAction = StemTextView(context)
   }

   override fun onFirstAttach()
   {
      // The block passed to withAfterOnce records the title container's width after layout and
      // flags a status change.
      layout = 
         withAfterOnce( verticalStack(15f, 10f, 10f, 10f) )
         {
            titleWidth = titleContainer.width
            statusChanged = true
         } 
   }

   override fun onLayoutChildren()
   {
      // Without a stem, no action row is built.
      val stemDef = stem ?: return

      showKeyboardAction()
      buildLayout()

      contentContainer.layout =  horizontalFill(5f) 
      contentContainer.percentWidth = ScreenMetrics.fullWidth
      addChild( contentContainer )

      offerAction.stem = stemDef
      // The handler reads delegate at tap time, so a delegate assigned later is still called.
      offerAction.tapHandler = { delegate?.onRefresh() }
      contentContainer.addChild(offerAction)
   }

   override fun onStemDetached()
   {
      delegate?.onDismiss()
   }

   override fun onStemUpdated(stem: TopicStem, updateData: AttributeBlock)
   {
      // Any status value that is present sets the flag, even when it is unchanged; its content is
      // never compared.
      val status = updateData.getString(ComponentRegistry.offerStatus())
      if (status != null) {
         statusChanged = true
      }
   }
}
