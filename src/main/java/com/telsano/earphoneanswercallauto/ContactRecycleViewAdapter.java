/*
 * Lists contacts from a Realm query, each row showing name, number and a switch for one of three
 * per-contact flags picked by mSelectPosition. Binding reads the stored purchase flag to enable or
 * disable that switch. A user toggle writes the new state back to the same flag on the contact
 * inside a Realm transaction. The selected flag and the contact are captured when a row is bound,
 * so a row writes to whichever flag was selected at its last bind.
 */
package com.telsano.earphoneanswercallauto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

public class ContactRecycleViewAdapter extends RealmRecyclerViewAdapter<Contact, ContactRecycleViewAdapter.ContactViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private Realm mRealm;
    /**
     * Values other than 0 and 1 fall through to the third flag, both when shown and when written.
     */
    private int mSelectPosition = 0;//0: first, 1: two, 2: three
    private RealmResults<Contact> mResult;
    private boolean isPurchase;


    /**
     * Only stores the index; rows already on screen keep showing the previous flag until they are
     * bound again.
     */
    public void setSelectPostion(int pos) {
        mSelectPosition = pos;
    }

    ContactRecycleViewAdapter(Context context, Realm realm, RealmResults<Contact> result) {
        // The true argument makes the base adapter react to changes in the results, so rows update
        // after the switch transaction commits.
        super(context, result, true);
        mContext = context;
        mRealm = realm;
        mResult = result;
    }

    @Override
    public ContactRecycleViewAdapter.ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        Contact contact = mResult.get(position);
        // Read again on every bind with false as the default, so switches stay disabled until the
        // purchase key is set, and rows pick up a change as they rebind.
        isPurchase = MyApplication.getInstance().getmPref().getBooleanValue(Constants.isPurchase, false);
        holder.setData(contact, mSelectPosition, isPurchase);
    }

    @Override
    public int getItemCount() {
        return mResult.size();
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView phoneNumber;
        public SwitchCompat scIsApply;

        ContactViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            phoneNumber = (TextView) itemView.findViewById(R.id.tv_phone_number);
            scIsApply = (SwitchCompat) itemView.findViewById(R.id.sc_is_apply);
        }

        public void setData(final Contact contact, final int pos, boolean isPurchase) {
            name.setText(contact.getName());
            phoneNumber.setText(contact.getPhoneNumber());
            final boolean isCheckedValue;
            if (pos == 0) {
                isCheckedValue = contact.getFirstValue();
            } else if (pos == 1) {
                isCheckedValue = contact.getSecondValue();
            } else {
                isCheckedValue = contact.getThirdValue();
            }
            if (isPurchase){
                scIsApply.setEnabled(true);
            }else {
                scIsApply.setEnabled(false);
            }
            // A recycled row still carries the listener from its previous contact at this point;
            // the isPressed check in that listener keeps this programmatic change from being
            // written to the old contact.
            scIsApply.setChecked(isCheckedValue);
            scIsApply.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {
                    // Only persist changes made by the user, not programmatic setChecked calls
                    if (compoundButton.isPressed()) {
                        // executeTransaction runs the write synchronously on the calling thread,
                        // using the Realm instance passed to the constructor.
                        mRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                if (pos == 0) {
                                    contact.setFirstValue(b);
                                } else if (pos == 1) {
                                    contact.setSecondValue(b);
                                } else {
                                    contact.setThirdValue(b);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
