/*
 * Lets the post list and detail screens share the selected post through their activity.
 */
package sh.diqi.fadaojia.fragment.post;

import sh.diqi.fadaojia.data.post.Post;

/**
 * Implemented by the host activity: it keeps the post the detail screen shows.
 */
public interface OnPostListener {
    Post getCurrentPost();

    void setCurrentPost(Post post);
}
