/*
 * Builds a vCard from a user's profile info and writes it as a version 3.0 .vcf file to the public
 * Downloads folder. When the given QR code image file exists, it is attached as the card photo.
 */
package com.jaldarix.tools;

import android.content.Context;
import android.os.Environment;

import com.jaldarix.models.v2.User;
import com.jaldarix.models.v2.UserInfos;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.ImageType;
import ezvcard.property.Address;
import ezvcard.property.Kind;
import ezvcard.property.Photo;
import ezvcard.property.Revision;
import ezvcard.property.StructuredName;
import ezvcard.property.Uid;

import java.io.File;
import java.io.IOException;

public class VcardGenerator {

    Context context;


    public static File get(Context context, User user, File qrCodeImageFile) throws Throwable {
        final VCard vcard = createVCard(context, user, qrCodeImageFile);

        // The file name joins first and last name with two underscores, so Ana and Diaz give
        // Ana__Diaz.vcf.
        String filename = user.getUserInfos().getFirstname()+"__"+user.getUserInfos().getLastname()+".vcf";

        File vcfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

        // The write can fail with an exception, which propagates through the declared Throwable;
        // the file is returned only after a successful write.
        Ezvcard.write(vcard).version(VCardVersion.V3_0).go(vcfFile);

        return vcfFile;
    }

    private static VCard createVCard (Context context, User user, File qrCodeImageFile) throws IOException {
        VCard vcard = new VCard();

        UserInfos userInfos = user.getUserInfos();

        vcard.setKind(Kind.individual());

        StructuredName structuredName = new StructuredName();
        structuredName.setFamily(userInfos.getLastname());
        structuredName.setGiven(userInfos.getFirstname());
        vcard.setStructuredName(structuredName);
        vcard.setFormattedName(userInfos.getFullname());

        vcard.addTitle(userInfos.getJob());
        vcard.setOrganization(userInfos.getJobSociety(), userInfos.getJob());

        Address addr = new Address();
        addr.addType(AddressType.WORK);
        // This work address carries only its type; none of its fields are filled in.
        vcard.addAddress(addr);

        vcard.addUrl("http://www.cardsite.example/"+userInfos.getUserUrl());

        // A new random UID and the current revision are set on each call, so two exports of the
        // same user differ.
        vcard.setUid(Uid.random());

        vcard.setRevision(Revision.now());

        // The photo is added only when the file is non-null and exists, and it is always tagged as
        // PNG.
        if (qrCodeImageFile != null && qrCodeImageFile.exists()){
            vcard.addPhoto(new Photo(qrCodeImageFile, ImageType.PNG));
        }

        return vcard;
    }
}
