package com.pelnorel.ui.cart;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelnorel.room.AppDatabase;
import com.pelnorel.room.dao.CartDao;
import com.pelnorel.room.table.CartEntity;

import java.util.List;

/**
 * Java, so that callers can use both `all` and `getAll()`. Room refreshes `all` after every write;
 * writes run one after another off the main thread.
 */
public class CartHelperViewModel extends AndroidViewModel {

    private final CartDao cartDao;
    private final LiveData<List<CartEntity>> all;

    public CartHelperViewModel(Application application) {
        super(application);
        cartDao = AppDatabase.Companion.getDatabase(application).cart();
        all = cartDao.getAll();
    }

    public LiveData<List<CartEntity>> getAll() {
        return all;
    }

    public void addQty(CartEntity cart) {
        AsyncTask.execute(() -> cartDao.addQty(cart.getIdVariant()));
    }

    public void minusQty(CartEntity cart) {
        AsyncTask.execute(() -> cartDao.minusQty(cart.getIdVariant()));
    }

    public void delete(CartEntity cart) {
        AsyncTask.execute(() -> cartDao.delete(cart));
    }

    public void nukeTable() {
        AsyncTask.execute(cartDao::nukeTable);
    }
}
