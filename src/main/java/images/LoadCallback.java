package images;

/**
 * Told when an image that Picasso loads into a view has arrived or has failed.
 */
public interface LoadCallback extends com.squareup.picasso.Callback {

    @Override
    void onSuccess();

    @Override
    void onError(Exception e);
}
