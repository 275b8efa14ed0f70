package parcel.codec;

import android.accounts.Account;
import android.app.PendingIntent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;

import state.ItemState;
import state.LaunchInfo;
import state.MarkerGroupAdapter;

import java.util.ArrayList;

import location.StatusResult;
import features.ApiFeature;

public final class ParcelCreator implements Parcelable.Creator {

    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 0:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        utils.DrawableUtils.skipField(parcel.readInt(), parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new AppUtils();
                }
            case 1:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        utils.DrawableUtils.skipField(parcel.readInt(), parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new BlankParcel();
                }
            case 2:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    while (parcel.dataPosition() < end) {
                        utils.DrawableUtils.skipField(parcel.readInt(), parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new CheckClickListener();
                }
            case 3:
                {
                    geo.LocationRecord record = new geo.LocationRecord();
                    record.id = -1L;
                    record.name = "";
                    record.title = "";
                    record.message = "";
                    record.address = "";
                    record.time = -1L;
                    record.type = 1;
                    record.value = 0.0;
                    record.duration = 0L;
                    record.startTime = -1L;
                    record.endTime = -1L;
                    record.location = null;
                    record.details = null;
                    record.note = "";
                    record.id = parcel.readLong();
                    record.name = parcel.readString();
                    record.title = parcel.readString();
                    record.message = parcel.readString();
                    record.address = parcel.readString();
                    record.time = parcel.readLong();
                    record.type = enums.IntEnums.values(2)[parcel.readInt()];
                    record.value = parcel.readDouble();
                    record.duration = parcel.readLong();
                    record.startTime = parcel.readLong();
                    record.endTime = parcel.readLong();
                    ClassLoader classLoader = geo.LocationRecord.class.getClassLoader();
                    // Optional values are preceded by a presence byte.
                    if (parcel.readByte() > 0) {
                        record.location = (Location) parcel.readParcelable(classLoader);
                    }
                    if (parcel.readByte() > 0) {
                        record.details = (geo.LocationDetails) parcel.readParcelable(classLoader);
                    }
                    record.note = parcel.readString();
                    return record;
                }
            case 4:
                return new ParcelImpl(parcel);
            case 5:
                return new state.RecordState(parcel);
            case 6:
                return new state.StackState(parcel);
            case 7:
                return new state.EntryState(parcel);
            case 8:
                return new state.ManagerState(parcel);
            case 9:
                return new MarkerGroupAdapter(parcel);
            case 10:
                return new ItemState(parcel);
            case 11:
                return new LaunchInfo(parcel);
            case 12:
                {
                    saved.SavedIntState savedState = new saved.SavedIntState(parcel);
                    savedState.value = (Integer) parcel.readValue(saved.SavedIntState.class.getClassLoader());
                    return savedState;
                }
            case 13:
                {
                    widget.PositionState positionState = new widget.PositionState();
                    positionState.position = parcel.readInt();
                    return positionState;
                }
            case 14:
                {
                    widget.CheckedState checkedState = new widget.CheckedState(parcel);
                    checkedState.checked = parcel.readByte() != 0;
                    return checkedState;
                }
            case 15:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    String name = null;
                    int value = 0;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                            }
                            value = utils.DrawableUtils.readInt(header, parcel);
                            continue;
                        }
                        name = utils.DrawableUtils.readString(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new identity.NamedValue(name, value);
                }
            case 16:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    IBinder listenerBinder = null;
                    IBinder callbackBinder = null;
                    PendingIntent intent = null;
                    String tag = null;
                    int operation = 0;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    if (field != '\u0004') {
                                        if (field != '\u0006') {
                                            utils.DrawableUtils.skipField(header, parcel);
                                            continue;
                                        }
                                        tag = utils.DrawableUtils.readString(header, parcel);
                                        continue;
                                    }
                                    intent = (PendingIntent) utils.DrawableUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                                    continue;
                                }
                                callbackBinder = utils.DrawableUtils.readBinder(header, parcel);
                                continue;
                            }
                            listenerBinder = utils.DrawableUtils.readBinder(header, parcel);
                            continue;
                        }
                        operation = utils.DrawableUtils.readInt(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new location.ListenerUpdate(operation, listenerBinder, callbackBinder, intent, tag);
                }
            case 17:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    long maxAge = Long.MAX_VALUE;
                    LocationRequest request = null;
                    ArrayList clients = null;
                    boolean hidden = false;
                    boolean coarse = false;
                    boolean exempt = false;
                    boolean bypass = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0005') {
                                if (field != '\b') {
                                    if (field != '\t') {
                                        switch (field) {
                                            case '\u000b':
                                                exempt = utils.DrawableUtils.readBoolean(header, parcel);
                                                continue;
                                            case '\f':
                                                bypass = utils.DrawableUtils.readBoolean(header, parcel);
                                                continue;
                                            case '\r':
                                                {
                                                    // Read and discarded.
                                                    utils.DrawableUtils.readString(header, parcel);
                                                    continue;
                                                }
                                            case '\u000e':
                                                maxAge = utils.DrawableUtils.readLong(header, parcel);
                                                continue;
                                            default:
                                                utils.DrawableUtils.skipField(header, parcel);
                                                continue;
                                        }
                                    }
                                    coarse = utils.DrawableUtils.readBoolean(header, parcel);
                                    continue;
                                }
                                hidden = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            }
                            clients = utils.DrawableUtils.readTypedList(parcel, header, com.google.android.gms.common.internal.g_2.CREATOR);
                            continue;
                        }
                        request = (LocationRequest) utils.DrawableUtils.readParcelable(parcel, header, LocationRequest.CREATOR);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new location.InternalLocationRequest(request, clients, hidden, coarse, exempt, bypass, maxAge);
                }
            case 18:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    location.InternalLocationRequest requestData = null;
                    IBinder listenerBinder = null;
                    IBinder callbackBinder = null;
                    PendingIntent intent = null;
                    IBinder providerBinder = null;
                    String tag = null;
                    int operation = 1;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                operation = utils.DrawableUtils.readInt(header, parcel);
                                continue;
                            case '\u0002':
                                requestData = (location.InternalLocationRequest) utils.DrawableUtils.readParcelable(parcel, header, location.InternalLocationRequest.CREATOR);
                                continue;
                            case '\u0003':
                                listenerBinder = utils.DrawableUtils.readBinder(header, parcel);
                                continue;
                            case '\u0004':
                                intent = (PendingIntent) utils.DrawableUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                                continue;
                            case '\u0005':
                                callbackBinder = utils.DrawableUtils.readBinder(header, parcel);
                                continue;
                            case '\u0006':
                                providerBinder = utils.DrawableUtils.readBinder(header, parcel);
                                continue;
                            case '\b':
                                tag = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            default:
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                        }
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new location.LocationUpdate(operation, requestData, listenerBinder, callbackBinder, intent, providerBinder, tag);
                }
            case 19:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    String name = null;
                    String label = null;
                    String detail = null;
                    ArrayList features = null;
                    location.ClientInfo parent = null;
                    int id = 0;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0003') {
                                if (field != '\u0004') {
                                    if (field != '\u0006') {
                                        if (field != '\u0007') {
                                            if (field != '\b') {
                                                utils.DrawableUtils.skipField(header, parcel);
                                                continue;
                                            }
                                            features = utils.DrawableUtils.readTypedList(parcel, header, ApiFeature.CREATOR);
                                            continue;
                                        }
                                        parent = (location.ClientInfo) utils.DrawableUtils.readParcelable(parcel, header, location.ClientInfo.CREATOR);
                                        continue;
                                    }
                                    detail = utils.DrawableUtils.readString(header, parcel);
                                    continue;
                                }
                                label = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            }
                            name = utils.DrawableUtils.readString(header, parcel);
                            continue;
                        }
                        id = utils.DrawableUtils.readInt(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new location.ClientInfo(id, name, label, detail, features, parent);
                }
            case 20:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    Status status = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            utils.DrawableUtils.skipField(header, parcel);
                            continue;
                        }
                        status = (Status) utils.DrawableUtils.readParcelable(parcel, header, Status.CREATOR);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new StatusResult(status);
                }
            case 21:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    boolean offlineAccess = false;
                    boolean forceRefresh = false;
                    boolean idTokenRequested = false;
                    boolean prompt = false;
                    int mode = 0;
                    ArrayList scopes = null;
                    String clientId = null;
                    Account account = null;
                    String domain = null;
                    String sessionId = null;
                    Bundle extras = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                scopes = utils.DrawableUtils.readTypedList(parcel, header, Scope.CREATOR);
                                continue;
                            case '\u0002':
                                clientId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0003':
                                offlineAccess = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u0004':
                                forceRefresh = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u0005':
                                account = (Account) utils.DrawableUtils.readParcelable(parcel, header, Account.CREATOR);
                                continue;
                            case '\u0006':
                                domain = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0007':
                                sessionId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\b':
                                idTokenRequested = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\t':
                                extras = utils.DrawableUtils.readBundle(header, parcel);
                                continue;
                            case '\n':
                                prompt = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u000b':
                                mode = utils.DrawableUtils.readInt(header, parcel);
                                continue;
                            default:
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                        }
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new AuthorizationRequest(scopes, clientId, offlineAccess, forceRefresh, account, domain, sessionId, idTokenRequested, extras, prompt, mode);
                }
            case 22:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    String serverCode = null;
                    String accessToken = null;
                    String idToken = null;
                    ArrayList grantedScopes = null;
                    GoogleSignInAccount account = null;
                    PendingIntent intent = null;
                    Bundle extras = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                serverCode = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0002':
                                accessToken = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0003':
                                idToken = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0004':
                                grantedScopes = utils.DrawableUtils.readStringList(header, parcel);
                                continue;
                            case '\u0005':
                                account = (GoogleSignInAccount) utils.DrawableUtils.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                                continue;
                            case '\u0006':
                                intent = (PendingIntent) utils.DrawableUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                                continue;
                            case '\u0007':
                                extras = utils.DrawableUtils.readBundle(header, parcel);
                                continue;
                            default:
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                        }
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.AuthResult(serverCode, accessToken, idToken, grantedScopes, account, intent, extras);
                }
            case 23:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    boolean autoSelect = false;
                    int theme = 0;
                    boolean immediate = false;
                    signin.PasswordOptions passwordOptions = null;
                    signin.IdTokenOptions idTokenOptions = null;
                    String sessionId = null;
                    signin.KeyRequestOptions keyOptions = null;
                    signin.JsonRequestOptions jsonOptions = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                passwordOptions = (signin.PasswordOptions) utils.DrawableUtils.readParcelable(parcel, header, signin.PasswordOptions.CREATOR);
                                continue;
                            case '\u0002':
                                idTokenOptions = (signin.IdTokenOptions) utils.DrawableUtils.readParcelable(parcel, header, signin.IdTokenOptions.CREATOR);
                                continue;
                            case '\u0003':
                                sessionId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0004':
                                autoSelect = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u0005':
                                theme = utils.DrawableUtils.readInt(header, parcel);
                                continue;
                            case '\u0006':
                                keyOptions = (signin.KeyRequestOptions) utils.DrawableUtils.readParcelable(parcel, header, signin.KeyRequestOptions.CREATOR);
                                continue;
                            case '\u0007':
                                jsonOptions = (signin.JsonRequestOptions) utils.DrawableUtils.readParcelable(parcel, header, signin.JsonRequestOptions.CREATOR);
                                continue;
                            case '\b':
                                immediate = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            default:
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                        }
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.SignInRequest(passwordOptions, idTokenOptions, sessionId, autoSelect, theme, keyOptions, jsonOptions, immediate);
                }
            case 24:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    PendingIntent intent = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            utils.DrawableUtils.skipField(header, parcel);
                            continue;
                        }
                        intent = (PendingIntent) utils.DrawableUtils.readParcelable(parcel, header, PendingIntent.CREATOR);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.SignInResult(intent);
                }
            case 25:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    boolean enabled = false;
                    String name = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                            }
                            enabled = utils.DrawableUtils.readBoolean(header, parcel);
                            continue;
                        }
                        name = utils.DrawableUtils.readString(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.ScopeEntry(name, enabled);
                }
            case 26:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    String clientId = null;
                    String nonce = null;
                    String linkedId = null;
                    ArrayList linkedIds = null;
                    ArrayList entries = null;
                    String hash = null;
                    boolean supported = false;
                    boolean filterAccounts = false;
                    boolean verifiedPhone = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        switch ((char) header) {
                            case '\u0001':
                                supported = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u0002':
                                clientId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0003':
                                nonce = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0004':
                                filterAccounts = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\u0005':
                                linkedId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            case '\u0006':
                                linkedIds = utils.DrawableUtils.readStringList(header, parcel);
                                continue;
                            case '\u0007':
                                verifiedPhone = utils.DrawableUtils.readBoolean(header, parcel);
                                continue;
                            case '\b':
                                entries = utils.DrawableUtils.readTypedList(parcel, header, signin.ScopeEntry.CREATOR);
                                continue;
                            case '\t':
                                hash = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            default:
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                        }
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.IdTokenOptions(supported, clientId, nonce, filterAccounts, linkedId, linkedIds, verifiedPhone, entries, hash);
                }
            case 27:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    String json = null;
                    boolean supported = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                utils.DrawableUtils.skipField(header, parcel);
                                continue;
                            }
                            json = utils.DrawableUtils.readString(header, parcel);
                            continue;
                        }
                        supported = utils.DrawableUtils.readBoolean(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.JsonRequestOptions(json, supported);
                }
            case 28:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    byte[] challenge = null;
                    boolean supported = false;
                    String partyId = null;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        char field = (char) header;
                        if (field != '\u0001') {
                            if (field != '\u0002') {
                                if (field != '\u0003') {
                                    utils.DrawableUtils.skipField(header, parcel);
                                    continue;
                                }
                                partyId = utils.DrawableUtils.readString(header, parcel);
                                continue;
                            }
                            challenge = utils.DrawableUtils.readByteArray(header, parcel);
                            continue;
                        }
                        supported = utils.DrawableUtils.readBoolean(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.KeyRequestOptions(challenge, partyId, supported);
                }
            default:
                {
                    int end = utils.DrawableUtils.readHeader(parcel);
                    boolean supported = false;
                    while (parcel.dataPosition() < end) {
                        int header = parcel.readInt();
                        if ((char) header != '\u0001') {
                            utils.DrawableUtils.skipField(header, parcel);
                            continue;
                        }
                        supported = utils.DrawableUtils.readBoolean(header, parcel);
                    }
                    utils.DrawableUtils.ensureAtEnd(end, parcel);
                    return new signin.PasswordOptions(supported);
                }
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new AppUtils[size];
            case 1:
                return new BlankParcel[size];
            case 2:
                return new CheckClickListener[size];
            case 3:
                return new geo.LocationRecord[size];
            case 4:
                return new ParcelImpl[size];
            case 5:
                return new state.RecordState[size];
            case 6:
                return new state.StackState[size];
            case 7:
                return new state.EntryState[size];
            case 8:
                return new state.ManagerState[size];
            case 9:
                return new MarkerGroupAdapter[size];
            case 10:
                return new ItemState[size];
            case 11:
                return new LaunchInfo[size];
            case 12:
                return new saved.SavedIntState[size];
            case 13:
                return new widget.PositionState[size];
            case 14:
                return new widget.CheckedState[size];
            case 15:
                return new identity.NamedValue[size];
            case 16:
                return new location.ListenerUpdate[size];
            case 17:
                return new location.InternalLocationRequest[size];
            case 18:
                return new location.LocationUpdate[size];
            case 19:
                return new location.ClientInfo[size];
            case 20:
                return new StatusResult[size];
            case 21:
                return new AuthorizationRequest[size];
            case 22:
                return new signin.AuthResult[size];
            case 23:
                return new signin.SignInRequest[size];
            case 24:
                return new signin.SignInResult[size];
            case 25:
                return new signin.ScopeEntry[size];
            case 26:
                return new signin.IdTokenOptions[size];
            case 27:
                return new signin.JsonRequestOptions[size];
            case 28:
                return new signin.KeyRequestOptions[size];
            default:
                return new signin.PasswordOptions[size];
        }
    }
}
