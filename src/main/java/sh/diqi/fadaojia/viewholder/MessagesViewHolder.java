/*
 * Binds a Message into a list row showing its first image, title and price, with no click
 * handling.
 */
package sh.diqi.fadaojia.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.message.Message;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ImageUtil;

import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

@LayoutId(R.layout.item_list_message)
public class MessagesViewHolder extends ItemViewHolder<Message> {
    @ViewId(R.id.message_image)
    ImageView messageImage;
    @ViewId(R.id.message_name)
    TextView messageName;
    @ViewId(R.id.price)
    TextView messagePrice;

    public MessagesViewHolder(View view) {
        super(view);
    }

    public MessagesViewHolder(View view, Message item) {
        super(view, item);
    }

    /**
     * As with the goods rows, each branch resets its view so recycled rows show nothing stale.
     */
    @Override
    public void onSetValues(Message message, PositionInfo positionInfo) {
        // A message without images shows the local none drawable.
        if (message.getImageList().size() > 0) {
            String url;
            // The prefix test is case-sensitive: URLs starting with https go through getUrl, and
            // all others, including http ones, through getHttpsUrl, both at size 160.
            if (message.getImageList().get(0).startsWith("https"))
                url = ImageUtil.getUrl(message.getImageList().get(0), 160);
            else
                url = ImageUtil.getHttpsUrl(message.getImageList().get(0), 160);
            Picasso.with(getContext())
                    .load(url)
                    .resize(getContext().getResources().getDimensionPixelSize(R.dimen.size_thumbnail), getContext().getResources().getDimensionPixelSize(R.dimen.size_thumbnail))
                    .centerCrop()
                    .placeholder(R.drawable.thumbnail_loading)
                    .error(R.drawable.thumbnail_failed)
                    .into(messageImage);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.thunbnail_none)
                    .into(messageImage);
        }
        // Null or empty titles clear the text.
        String title = message.getTitle();
        if (!TextUtils.isEmpty(title))
            messageName.setText(title);
        else
            messageName.setText("");
        // A price of exactly 0 shows an empty price label rather than a zero amount.
        if (message.getPrice() == 0)
            messagePrice.setText("");
        else
            messagePrice.setText("￥" + FormatUtil.parseDouble(message.getPrice()));
    }
}
