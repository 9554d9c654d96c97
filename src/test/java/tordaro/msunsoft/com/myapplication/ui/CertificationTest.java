/*
 * Walks the certification flow: the page with its personal and enterprise tabs, the identity and
 * photo screen, the face step, the business licence and the legal person. Each screen is opened
 * from the intent the page starts, and the page is paused while it runs. It is resumed afterwards
 * and polled until its button text changes, so the page's reload after a submit is what is tested.
 * Photos come from a fake media store: each pickPhoto writes a new numbered file and answers the
 * gallery intent with its URI. Results are checked both in the toasts and in the user and
 * verification records the backend keeps.
 */
package tordaro.msunsoft.com.myapplication.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import backend.Store;
import backend.VerifyApi;
import tordaro.msunsoft.com.myapplication.AppTest;
import tordaro.msunsoft.com.myapplication.Fragment.MusnsoftAuthenFragment;
import tordaro.msunsoft.com.myapplication.Fragment.PersonalAuthenFragment;
import tordaro.msunsoft.com.myapplication.R;
import tordaro.msunsoft.com.myapplication.Utils.GlobalVar;
import tordaro.msunsoft.com.myapplication.baiduai.FaceDetectActivity;
import tordaro.msunsoft.com.myapplication.ui.home.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Certification: the personal identity and face steps, the enterprise licence and legal person. */
public class CertificationTest extends AppTest {

    /**
     * A full 18-character ID number that the backend accepts; its first 17 characters make the
     * too-short case, and another number with a different last character makes the check-digit
     * case.
     */
    private static final String ID_NUMBER = "11010519491231002X";

    private Store.User user;
    private MediaStoreFake media;
    /**
     * Counter that gives each picked photo its own file name, so the identity test can tell the
     * front and back uploads apart.
     */
    private int pictures;

    /**
     * Runs before every test, so each starts logged in with a fresh media store.
     */
    @Before
    public void logInTheUser() {
        user = logIn("13800001111", "secret1");
        media = mediaStore();
    }

    private ActivityController<MyCertificationActivity> openCertification() {
        // setup() runs the activity through create, start and resume, so its pages exist before
        // button() searches them.
        return Robolectric.buildActivity(MyCertificationActivity.class).setup();
    }

    /** The button of the personal or the enterprise page. */
    private static TextView button(MyCertificationActivity cert, Class<? extends Fragment> page, int id) {
        // Both pages use the same ids for their two buttons, so the view is found inside the
        // chosen fragment's view, not in the activity.
        for (Fragment f : cert.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // Reached when the fragment manager holds no fragment of that class, for example before
        // the pager has created it.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * Wraps the text check as a condition for waitUntil, since the page updates its buttons only
     * after an asynchronous reload.
     */
    private static Callable<Boolean> shows(final MyCertificationActivity cert, final Class<? extends Fragment> page,
                                           final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(button(cert, page, id).getText().toString());
            }
        };
    }

    private Intent nextScreenIs(Class<?> screen) throws Exception {
        Intent next = nextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Taps the photo area and picks a new picture in the gallery; waits until it shows. */
    private void pickPhoto(Activity screen, int area, final View shown) throws Exception {
        click(screen, area);
        Intent gallery = nextScreen();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Names run photo0.png, photo1.png and so on across one test, so two picks never share a
        // file.
        File file = new File(app.getFilesDir(), "photo" + pictures++ + ".png");
        picture(file, 4, 3);
        // Answers the gallery intent with the URI the fake media store gives the file, as a real
        // gallery would.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(media.add(file)));
        // The photo is taken only once its preview turns visible, so the caller may pick the next
        // photo or commit.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The identity screen with name, number and both photos given. */
    private PersonActivity fillIdentity(Intent intent, String number) throws Exception {
        // The front and back are picked one after the other, and each waits for its own preview,
        // so both uploads have finished before the caller commits.
        PersonActivity person = start(PersonActivity.class, intent);
        type(person, R.id.et_name, "张三");
        type(person, R.id.et_number, number);
        pickPhoto(person, R.id.Rl_card_positive, person.findViewById(R.id.iv_idcard_front));
        pickPhoto(person, R.id.Rl_card_msunsoft, person.findViewById(R.id.iv_idcard_back));
        return person;
    }

    @Test
    public void theCertificationScreenShowsThePersonalAndEnterprisePages() throws Exception {
        MyCertificationActivity cert = openCertification().get();
        TextView done = cert.findViewById(R.id.person_msunsoft);
        ViewPager pager = cert.findViewById(R.id.viewpager);
        assertEquals("完成个人认证", done.getText().toString());
        assertEquals("去认证", button(cert, PersonalAuthenFragment.class, R.id.btn_identity_auth).getText());
        assertEquals("去认证", button(cert, PersonalAuthenFragment.class, R.id.btn_face_auth).getText());
        button(cert, PersonalAuthenFragment.class, R.id.btn_face_auth).performClick();
        assertEquals("请先完成身份认证", ShadowToast.getTextOfLatestToast());
        click(cert, R.id.btn_enterprise_auth);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("完成企业认证", done.getText().toString());
        assertEquals("去上传", button(cert, MusnsoftAuthenFragment.class, R.id.btn_face_auth).getText());
        assertEquals("去认证", button(cert, MusnsoftAuthenFragment.class, R.id.btn_identity_auth).getText());
        pager.setCurrentItem(0); // a swipe back
        assertTrue(((CompoundButton) cert.findViewById(R.id.btn_personal_auth)).isChecked());
        assertEquals("完成个人认证", done.getText().toString());
        click(cert, R.id.iv_back);
        assertTrue(cert.isFinishing());
    }

    @Test
    public void personalIdentityIsVerifiedAndThePageShowsIt() throws Exception {
        ActivityController<MyCertificationActivity> page = openCertification();
        MyCertificationActivity cert = page.get();
        settle();
        button(cert, PersonalAuthenFragment.class, R.id.btn_identity_auth).performClick();
        Intent next = nextScreenIs(PersonActivity.class);
        // Pausing the page before the identity screen starts mirrors leaving it; resume() below
        // then triggers the reload being tested.
        page.pause();
        PersonActivity person = fillIdentity(next, ID_NUMBER);
        click(person, R.id.btn_commit);
        waitForToast("认证成功!");
        // The backend marks a verified identity with status "1" and stores the name and number as
        // typed.
        assertEquals("1", user.idcardStatus);
        assertEquals("张三", user.idcardName);
        assertEquals(ID_NUMBER, user.idcardNum);
        String[] photos = backend.store().part(VerifyApi.Verifications.class).idcardPhotos.get(user);
        assertEquals(2, photos.length);
        // Two distinct png paths mean the front and back were uploaded as separate files.
        assertTrue(photos[0].endsWith(".png") && photos[1].endsWith(".png") && !photos[0].equals(photos[1]));

        person.onBackPressed();
        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        page.resume();
        waitUntil(shows(cert, PersonalAuthenFragment.class, R.id.btn_identity_auth, "已认证"));
        // The face button still invites the user, because only the identity step was done.
        assertEquals("去认证", button(cert, PersonalAuthenFragment.class, R.id.btn_face_auth).getText());
    }

    @Test
    public void theIdNumberMustHave18CharactersAndItsCheckDigit() throws Exception {
        PersonActivity empty = start(PersonActivity.class);
        click(empty, R.id.btn_commit);
        // Committing with nothing filled is refused locally with a toast.
        assertEquals("请完善个人信息", ShadowToast.getTextOfLatestToast());
        // A picture whose upload the user stops is not taken.
        click(empty, R.id.Rl_card_positive);
        File stopped = new File(app.getFilesDir(), "stopped.png");
        picture(stopped, 4, 3);
        shadowOf(empty).receiveResult(nextScreen(), Activity.RESULT_OK, new Intent().setData(media.add(stopped)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(View.GONE, empty.findViewById(R.id.iv_idcard_front).getVisibility());

        // 17 characters, one short of the length rule.
        PersonActivity person = fillIdentity(new Intent(app, PersonActivity.class), ID_NUMBER.substring(0, 17));
        click(person, R.id.btn_commit);
        waitForToast("认证失败 失败原因：身份证号应为18位");
        // Same length as ID_NUMBER but with a different last character, so only the check digit is
        // wrong.
        type(person, R.id.et_number, "110105194912310021");
        click(person, R.id.btn_commit);
        waitForToast("认证失败 失败原因：身份证号校验位不正确");
        // Neither failed commit changed the user or stored photos, so validation happens before
        // anything is saved.
        assertEquals("0", user.idcardStatus);
        assertEquals("", user.idcardNum);
        assertTrue(backend.store().part(VerifyApi.Verifications.class).idcardPhotos.isEmpty());
    }

    @Test
    public void theFaceStepOpensFromThePageAfterIdentityAndFromTheHomeScanner() throws Exception {
        // Setting the status before the page opens makes it load as identity-verified, so the face
        // button is enabled.
        user.idcardStatus = "1";
        ActivityController<MyCertificationActivity> page = openCertification();
        MyCertificationActivity cert = page.get();
        waitUntil(shows(cert, PersonalAuthenFragment.class, R.id.btn_identity_auth, "已认证"));
        button(cert, PersonalAuthenFragment.class, R.id.btn_face_auth).performClick();
        Intent face = nextScreenIs(FaceDetectActivity.class);
        page.pause();
        // Backing out of the face screen without detecting must leave the face status at "0".
        start(FaceDetectActivity.class, face).onBackPressed();
        settle();
        page.resume();
        settle();
        assertEquals("去认证", button(cert, PersonalAuthenFragment.class, R.id.btn_face_auth).getText());
        assertEquals("0", user.faceStatus);

        MainActivity home = start(MainActivity.class);
        click(home, R.id.home_ib_scanner);
        nextScreenIs(FaceDetectActivity.class);
        // Clearing the token makes the scanner ask for a new login through a dialog; confirming it
        // starts LoginActivity.
        GlobalVar.access_token = "";
        click(home, R.id.home_ib_scanner);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comfirm).performClick();
        nextScreenIs(LoginActivity.class);
    }

    @Test
    public void theEnterpriseLicenceIsSubmittedAndThePageShowsIt() throws Exception {
        ActivityController<MyCertificationActivity> page = openCertification();
        MyCertificationActivity cert = page.get();
        click(cert, R.id.btn_enterprise_auth);
        // On the enterprise page btn_face_auth is the licence button (it reads 去上传), which is why
        // it opens BusinessLicenceActivity.
        button(cert, MusnsoftAuthenFragment.class, R.id.btn_face_auth).performClick();
        Intent next = nextScreenIs(BusinessLicenceActivity.class);
        page.pause();
        BusinessLicenceActivity licence = start(BusinessLicenceActivity.class, next);
        pickPhoto(licence, R.id.rl_licence, licence.findViewById(R.id.iv_licence));
        click(licence, R.id.btn_commit);
        waitForFinish(licence);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user.entStatus);
        VerifyApi.Enterprise enterprise = backend.store().part(VerifyApi.Verifications.class).enterprises.get(user);
        assertTrue(enterprise.licence.endsWith(".png"));
        // Only the licence was submitted, so the enterprise record has no company name yet.
        assertNull(enterprise.entName);

        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        page.resume();
        waitUntil(shows(cert, MusnsoftAuthenFragment.class, R.id.btn_face_auth, "已认证"));
    }

    @Test
    public void theLegalPersonIsSubmittedOnceTheLicenceIsVerified() throws Exception {
        // Starting with the licence already verified makes the legal-person button usable.
        user.entStatus = "1";
        ActivityController<MyCertificationActivity> page = openCertification();
        MyCertificationActivity cert = page.get();
        click(cert, R.id.btn_enterprise_auth);
        waitUntil(shows(cert, MusnsoftAuthenFragment.class, R.id.btn_face_auth, "已认证"));
        button(cert, MusnsoftAuthenFragment.class, R.id.btn_identity_auth).performClick();
        Intent next = nextScreenIs(CorporationActivity.class);
        page.pause();
        CorporationActivity corporation = start(CorporationActivity.class, next);
        fillCorporation(corporation);
        // The legal person's ID number follows the identity rule: a wrong check digit is refused.
        type(corporation, R.id.customcode, "110105194912310021");
        click(corporation, R.id.btn_commit);
        waitForToast("认证失败");
        assertFalse(corporation.isFinishing());
        // The refused legal-person number leaves the user's personal identity status untouched.
        assertEquals("0", user.idcardStatus);
        type(corporation, R.id.customcode, ID_NUMBER);
        click(corporation, R.id.btn_commit);
        waitForFinish(corporation);
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        VerifyApi.Enterprise enterprise = backend.store().part(VerifyApi.Verifications.class).enterprises.get(user);
        // The record keeps all four typed fields in the order company, code, legal person's name
        // and ID number.
        assertArrayEquals(new String[]{"某某科技有限公司", "91110000123456789A", "李四", ID_NUMBER},
                new String[]{enterprise.entName, enterprise.entNum, enterprise.idcardName, enterprise.idcardNum});

        settle(); // the client keeps a GET's answer for 500 ms; a user takes longer to come back
        page.resume();
        waitUntil(shows(cert, MusnsoftAuthenFragment.class, R.id.btn_identity_auth, "已认证"));
    }

    /**
     * Fills the legal-person form with values that pass when the licence is verified; tests
     * overwrite the ID field to test refusal.
     */
    private static void fillCorporation(CorporationActivity corporation) {
        type(corporation, R.id.ed_msunsoft, "某某科技有限公司");
        type(corporation, R.id.ed_code, "91110000123456789A");
        type(corporation, R.id.custom_name, "李四");
        type(corporation, R.id.customcode, ID_NUMBER);
    }

    @Test
    public void theLegalPersonComesOnlyAfterTheLicence() throws Exception {
        MyCertificationActivity cert = openCertification().get();
        click(cert, R.id.btn_enterprise_auth);
        settle();
        button(cert, MusnsoftAuthenFragment.class, R.id.btn_identity_auth).performClick();
        assertEquals("请先上传营业执照", ShadowToast.getTextOfLatestToast());
        // No screen was started, so the page itself blocks the step while the licence is missing.
        assertNull(shadowOf(app).getNextStartedActivity());

        BusinessLicenceActivity licence = start(BusinessLicenceActivity.class);
        // A licence commit with no photo picked is refused locally with the same toast.
        click(licence, R.id.btn_commit);
        assertEquals("请先上传营业执照", ShadowToast.getTextOfLatestToast());

        // The server refuses the legal person before the licence, however the screen was reached.
        CorporationActivity corporation = start(CorporationActivity.class);
        fillCorporation(corporation);
        click(corporation, R.id.btn_commit);
        waitForToast("认证失败");
        // After the server refuses, neither form closes.
        assertFalse(corporation.isFinishing() || licence.isFinishing());
        assertEquals("0", user.entStatus);
        assertTrue(backend.store().part(VerifyApi.Verifications.class).enterprises.isEmpty());
    }
}
